package com.gardatia.lanbox;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Kind 0 handles a granted reward, 1 a failed verification, 2 and 3 a delayed reward. Any other
 * kind requests a reward session from the server and passes the result to the UI thread.
 */
public final class RewardTask implements Runnable {
    public final int kind;
    public final AdManager adManager;

    public RewardTask(AdManager adManager, int kind) {
        this.kind = kind;
        this.adManager = adManager;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
        // Ignore if the manager has been released.
        if (adManager.released) return;
        adManager.initialized = false;
        adManager.showRequested = false;

        // Show a successful notification to the user.
        MainActivity activity = adManager.adState.host;
        // The toast and refresh are skipped when the UI is unavailable, but a new ad is still
        // loaded below.
        if (activity.isActive()) {
            AppUtils.showToast(activity, activity.getString(R.string.ad_reward_received), android.widget.Toast.LENGTH_SHORT);
            activity.loadDashboard(true);
        }

        // Prepare a new ad.
        adManager.loadRewardedAd();
        break;
        // Reward verification did not complete, so report an error.
            case 1:
        if (adManager.released) return;
        adManager.initialized = false;
        adManager.showRewardError("The ad was shown, but reward verification did not complete.");
        break;
        // Reward is delayed: clear the state and notify the user.
            case 2:
        if (adManager.released) return;
        // Reset the request and initialization state.
        adManager.initialized = false;
        adManager.showRequested = false;

        // Show a short notice to the user.
        MainActivity activityDelayed = adManager.adState.host;
        if (activityDelayed.isActive()) {
            AppUtils.showToast(activityDelayed, activityDelayed.getString(R.string.ad_reward_delayed), android.widget.Toast.LENGTH_SHORT);
        }

        // Preload a new ad instance.
        adManager.loadRewardedAd();
        break;
            case 3:
        if (adManager.released) return;
        // Reset the request and initialization state.
        adManager.initialized = false;
        adManager.showRequested = false;

        // Let the user know the reward is delayed
        MainActivity activityServer = adManager.adState.host;
        if (activityServer.isActive()) {
            AppUtils.showToast(activityServer, activityServer.getString(R.string.ad_reward_delayed), android.widget.Toast.LENGTH_SHORT);
        }

        // Preload a new ad instance for future requests.
        adManager.loadRewardedAd();
        break;
            default:
        
        Activity hostActivity = adManager.activity;
        try {
            JSONObject request = new JSONObject();
            JSONObject response = AppUtils.request("POST", "/api/mobile/rewards/ad/session", adManager.authToken, request);

            // getString throws if a field is missing, which sends the failure to the catch block.
            String customData = response.getString("customData");
            String userId = response.getString("userId");
            String adUnitId = response.getString("adUnitId");

            // The server's ad unit must match the one built into the app, otherwise the error path
            // is taken.
            if (!"ca-app-pub-0000000000000000/0000000000".equals(adUnitId)) {
                throw new IllegalStateException("App and server ad unit IDs do not match.");
            }

            hostActivity.runOnUiThread(new com.gardatia.lanbox.ActivityActionRunnable(adManager, adUnitId, userId, customData, 1));
        } catch (Exception error) {
            // Any failure here, whether from the network, parsing or a mismatch, is reported on
            // the UI thread.
            hostActivity.runOnUiThread(() -> {
                // After release, reward errors are ignored.
                if (!adManager.released) {
                    adManager.showRewardError(error.getMessage());
                }
            });
        }
        break;
        }
    }
}
