package com.gardatia.lanbox;

import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the rewarded-ad lifecycle. The flags keep loads from overlapping and stop work after
 * release.
 */
public final class AdManager {
    private static final String TAG = "RewardedAdManager";

    public final MainActivity activity;
    public final RewardUiState adState;
    /**
     * A single thread runs the reward-session requests that start each load (RewardTask) and the
     * reward-session polls (AdSessionPoller) one after another.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public RewardedAd rewardedAd;
    /** A shown ad's reward is awaiting verification by the server. */
    public boolean initialized;
    public boolean loading;
    public boolean showRequested;
    /** The Mobile Ads SDK has finished initialising, so ads may be loaded. */
    public boolean adsInitialized;
    public boolean released;
    /** The user's auth token, sent with the reward-session requests. */
    public String authToken = "";
    /** The loaded ad's reward-session key (its custom data), which the poll asks about. */
    public String sessionKey = "";
    public boolean privacyFormShowing;

    public AdManager(MainActivity activity, RewardUiState adState) {
        this.activity = activity;
        this.adState = adState;
    }

    /**
     * Does nothing after release. The user sees a dialog only when they asked to show an ad;
     * otherwise the failure is only logged. In that logged case only a null message is replaced,
     * not an empty one.
     */
    public final void showRewardError(String message) {
        if (released) return;
        loading = false;
        adState.refresh();
        if (!showRequested) {
            Log.w(TAG, message == null ? "Rewarded ad failed." : message);
            return;
        }
        showRequested = false;
        if (message == null || message.isEmpty()) message = "Rewarded ad failed.";
        MainActivity host = adState.host;
        if (host.isActive()) {
            new MaterialAlertDialogBuilder(host).setTitle(R.string.ad_reward_error_title).setMessage(message)
                    .setPositiveButton(android.R.string.ok, null).create().show();
        }
    }

    public final void initializeAds() {
        MobileAds.initialize(activity, new AdManagerRef(this));
    }

    public final void loadRewardedAd() {
        // At most one load runs at a time, and none starts while an ad is already held.
        if (released || loading || rewardedAd != null) return;
        loading = true;
        adState.refresh();
        executor.execute(new RewardTask(this, 4));
    }

}
