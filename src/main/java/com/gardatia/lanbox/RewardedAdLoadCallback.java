/*
 * Receives the result of a rewarded-ad load. On success it stores the ad and its key, attaches
 * server-side verification data and a full-screen callback, then refreshes the reward UI. On
 * failure it clears the loading flag and shows the error.
 */
package com.gardatia.lanbox;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

public final class RewardedAdLoadCallback extends com.google.android.gms.ads.rewarded.RewardedAdLoadCallback {
    public final String customData;
    public final String userId;
    public final AdManager adManager;

    public RewardedAdLoadCallback(AdManager adManager, String customData, String userId) {
        this.customData = customData;
        this.userId = userId;
        this.adManager = adManager;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Once the manager is released, both callbacks return at once and late results are
        // dropped.
        if (adManager.released) return;
        adManager.loading = false;
        adManager.showRewardError("Unable to load ad: " + loadAdError.getMessage());
    }

    @Override
    public void onAdLoaded(RewardedAd rewardedInstance) {
        if (adManager.released) return;
        adManager.loading = false;
        // The custom data is also kept as the session key, matching the value sent for server-side
        // verification below.
        adManager.sessionKey = customData;
        adManager.rewardedAd = rewardedInstance;
        adManager.initialized = false;
        rewardedInstance.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder()
                .setUserId(userId).setCustomData(customData).build());
        rewardedInstance.setFullScreenContentCallback(new AdFullScreenCallback(this));
        adManager.adState.refresh();
    }
}
