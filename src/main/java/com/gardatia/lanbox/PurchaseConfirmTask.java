/*
 * Asks the server to verify one Google Play purchase on a background thread, then hands the
 * outcome to PurchaseResultTask on the UI thread. The ok and consumed flags from the response
 * become confirmed and consumed. An HTTP error with status 425, 429 or 500 and above stays
 * retryable, as does any non-HTTP exception.
 */
package com.gardatia.lanbox;

import android.util.Log;

import org.json.JSONObject;

public final class PurchaseConfirmTask implements Runnable {
    public final MainActivity activity;
    public final boolean silent;
    public final String productId;
    public final String purchaseToken;

    public PurchaseConfirmTask(MainActivity activity, String productId, String purchaseToken, boolean silent) {
        this.activity = activity;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.silent = silent;
    }

    @Override
    public final void run() {
        final MainActivity act = activity;
        final String pid = productId;
        final String ptoken = purchaseToken;
        final boolean s = silent;
        // Every result starts false and retryable starts true, so a failure reports not confirmed
        // and not consumed.
        boolean pc = false;
        boolean retryable = true;
        boolean r = false;
        Exception error;
        try {
            String token = act.authToken;
            JSONObject body = new JSONObject();
            body.put("productId", pid);
            body.put("purchaseToken", ptoken);
            JSONObject result = AppUtils.sendJsonRequest(
                    "POST", "/api/mobile/billing/google-play", token, body, 12000, 60000);
            r = result.optBoolean("ok");
            pc = result.optBoolean("consumed");
            error = null;
        } catch (Exception exception) {
            error = exception;
            if (error instanceof HttpStatusException) {
                int statusCode = ((HttpStatusException) error).statusCode;
                // For example, 404 marks the purchase as not retryable, while 429 or 503 leaves it
                // retryable.
                if (statusCode != 425 && statusCode != 429 && statusCode < 500) {
                    retryable = false;
                }
            }
            Log.e("MainActivity", "Google Play purchase confirmation failed", error);
        }
        // The result task is posted whether the request succeeded or failed, so the UI always gets
        // one.
        act.runOnUi(new PurchaseResultTask(act, s, r, error, ptoken, pc, retryable, pid));
    }
}
