package com.gardatia.lanbox;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * The shown ad earned its reward: the ad is used up, and the reward session (keyed by the ad's
 * custom data) is polled until the server has verified it.
 */
public final class RewardEarnedListener implements OnUserEarnedRewardListener {
    public final AdManager adManager;

    public RewardEarnedListener(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        if (adManager.released) return;
        adManager.initialized = true;
        adManager.rewardedAd = null;
        adManager.executor.execute(new AdSessionPoller(adManager, adManager.sessionKey, 0));
    }
}
