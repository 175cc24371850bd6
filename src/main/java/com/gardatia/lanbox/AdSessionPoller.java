/*
 * Polls the server about a rewarded-ad session, making one request per run. After a two-second
 * pause it queues a new poller on the manager's executor with the attempt count plus one. Each
 * result reaches the UI thread as a RewardTask coded 0 after completed and 1 after expired. It is
 * coded 2 when the last attempt is still pending and 3 when the last attempt's request threw.
 */
package com.gardatia.lanbox;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Mode 0 polls a rewarded-ad session on the server.
 */
public final class AdSessionPoller implements Runnable {
    public final int mode;
    public final AdManager adManager;
    public final String sessionKey;
    public final int attempt;

    public AdSessionPoller(AdManager adManager, String sessionKey, int attempt) {
        mode = 0;
        this.adManager = adManager;
        this.sessionKey = sessionKey;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0 -> {
                try {
                    // The key is URL-encoded so that it stays a single query-parameter value.
                    final String encodedSession = URLEncoder.encode(sessionKey, StandardCharsets.UTF_8.name());
                    final JSONObject response = AppUtils.sendJsonRequest(
                            "GET",
                            "/api/mobile/rewards/ad/session?id=" + encodedSession,
                            adManager.authToken,
                            null,
                            5000,
                            5000
                    );
                    if (response.optBoolean("completed")) {
                        adManager.activity.runOnUiThread(new RewardTask(adManager, 0));
                        return;
                    }
                    if (response.optBoolean("expired")) {
                        adManager.activity.runOnUiThread(new RewardTask(adManager, 1));
                        return;
                    }
                    // With a first attempt of 0, the thirtieth request (attempt 29) is the last,
                    // which makes roughly a minute of polling at two seconds apart.
                    if (attempt >= 29) {
                        adManager.activity.runOnUiThread(new RewardTask(adManager, 2));
                        return;
                    }
                } catch (Exception exception) {
                    // A failed request before the last attempt is not reported; it falls through
                    // to the pause and the next try.
                    if (attempt >= 29) {
                        adManager.activity.runOnUiThread(new RewardTask(adManager, 3));
                        return;
                    }
                }
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException interruptedException) {
                    // The interrupt flag is restored, and returning ends the polling chain without
                    // posting any result.
                    Thread.currentThread().interrupt();
                    return;
                }
                int nextAttempt = attempt + 1;
                // Once the manager is released or the key is empty, no further poll is queued and
                // nothing is posted.
                if (!adManager.released && !sessionKey.isEmpty()) {
                    adManager.executor.execute(new AdSessionPoller(adManager, sessionKey, nextAttempt));
                }
            }
        }
    }
}
