package com.gardatia.lanbox;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Full-screen events of a loaded rewarded ad. An ad shows once: when it closes without a reward, or
 * fails to show, the next one is loaded. With a reward, the session outcome loads the next one.
 */
public final class AdFullScreenCallback extends FullScreenContentCallback {
    public final RewardedAdLoadCallback loadCallback;

    public AdFullScreenCallback(RewardedAdLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        AdManager adManager = loadCallback.adManager;
        if (adManager.released) return;
        adManager.activity.rewardWatchButton.setEnabled(true);
        adManager.adState.refresh();
        if (!adManager.initialized) {
            adManager.rewardedAd = null;
            adManager.loadRewardedAd();
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        AdManager adManager = loadCallback.adManager;
        if (adManager.released) return;
        adManager.rewardedAd = null;
        adManager.activity.rewardWatchButton.setEnabled(true);
        adManager.showRewardError("Unable to show ad: " + adError.getMessage());
        adManager.loadRewardedAd();
    }
}
