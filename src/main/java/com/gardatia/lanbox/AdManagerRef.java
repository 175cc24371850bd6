package com.gardatia.lanbox;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Once the Mobile Ads SDK is initialised, marks ads as ready and loads the first one.
 */
public final class AdManagerRef implements OnInitializationCompleteListener {

    public final AdManager adManager;

    public AdManagerRef(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void onInitializationComplete(InitializationStatus status) {
        if (!adManager.released) {
            adManager.adsInitialized = true;
            adManager.loadRewardedAd();
        }
    }
}
