package com.gardatia.lanbox;

import android.app.Activity;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Mode 0 polls a rewarded-ad session on the server.
 */
public final class AdSessionPoller implements Runnable {
    public final int mode;
    public final Object owner;
    public final Object payload;
    public final int count;

    public AdSessionPoller(AdManager owner, String sessionKey, int attempt) {
        mode = 0;
        this.owner = owner;
        payload = sessionKey;
        count = attempt;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0 -> {
                AdManager adManager = (AdManager) owner;
                String key = (String) payload;
                int currentAttempt = count;
                Activity activity = adManager.activity;
                try {
                    final String adUnitId = adManager.adUnitId;
                    // The key is URL-encoded so reserved characters survive in the query string.
                    final String encodedSession = URLEncoder.encode(key, StandardCharsets.UTF_8.name());
                    final JSONObject response = AppUtils.sendJsonRequest(
                            "GET",
                            "/api/mobile/rewards/ad/session?id=" + encodedSession,
                            adUnitId,
                            null,
                            5000,
                            5000
                    );
                    // Completed is checked before expired, so a session reporting both counts as
                    // completed.
                    if (response.optBoolean("completed")) {
                        activity.runOnUiThread(new RewardTask(adManager, 0));
                        return;
                    }
                    if (response.optBoolean("expired")) {
                        activity.runOnUiThread(new RewardTask(adManager, 1));
                        return;
                    }
                    // Attempt 29 or higher ends the polling. Starting from 0 that is 30 requests
                    // about 2 s apart.
                    if (currentAttempt >= 29) {
                        activity.runOnUiThread(new RewardTask(adManager, 2));
                        return;
                    }
                } catch (Exception exception) {
                    // A failed request is retried up to the same limit and then reported with its
                    // own outcome.
                    if (currentAttempt >= 29) {
                        activity.runOnUiThread(new RewardTask(adManager, 3));
                        return;
                    }
                }
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException interruptedException) {
                    // The interrupt flag is restored and polling stops without a result.
                    Thread.currentThread().interrupt();
                    return;
                }
                int nextAttempt = currentAttempt + 1;
                // Each poll is a fresh executor task. Polling stops once the manager is released
                // or the key is empty.
                if (!adManager.released && !key.isEmpty()) {
                    adManager.executor.execute(new AdSessionPoller(adManager, key, nextAttempt));
                }
            }
        }
    }
}
