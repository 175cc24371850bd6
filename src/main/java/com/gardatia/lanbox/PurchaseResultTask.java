/*
 * Runs on the UI thread with one purchase verification result: it restores the buy button, shows a
 * snackbar unless silent, and reloads the dashboard when confirmed. A 401 or a final outcome stops
 * the checks for the token. Otherwise it schedules a retry with doubling delays and counts
 * attempts per purchase token, giving up after four retries.
 */
package com.gardatia.lanbox;

import android.os.Handler;

import java.util.HashMap;

public final class PurchaseResultTask implements Runnable {
    public final MainActivity activity;
    public final boolean silent;
    public final boolean confirmed;
    public final Exception error;
    public final String purchaseToken;
    public final boolean consumed;
    public final boolean retryable;
    public final String productId;

    public PurchaseResultTask(MainActivity activity, boolean silent, boolean confirmed, Exception error,
                       String purchaseToken, boolean consumed, boolean retryable, String productId) {
        this.activity = activity;
        this.silent = silent;
        this.confirmed = confirmed;
        this.error = error;
        this.purchaseToken = purchaseToken;
        this.consumed = consumed;
        this.retryable = retryable;
        this.productId = productId;
    }

    @Override
    public final void run() {
        final MainActivity act = activity;
        final String ptoken = purchaseToken;
        final String pid = productId;
        final Exception err = error;
        act.playPackBuyButton.setText(R.string.play_pack_buy);
        act.playPackBuyButton.setEnabled(true);
        if(!silent) AppUtils.showSnackbar(act, act.getString(confirmed ? R.string.play_pack_success : R.string.play_pack_failed), 0);
        if (confirmed) act.loadDashboard(true);
        // A 401 stops further checks for the token and passes the error to handleError; no retry
        // is scheduled.
        if (err instanceof HttpStatusException && ((HttpStatusException) err).statusCode == 401) {
            act.cancelPurchaseCheck(ptoken);
            act.handleError(err);
            return;
        }
        // The purchase is finished once it is both confirmed and consumed, or once the failure
        // cannot be retried; only an unconfirmed failure with an exception is reported.
        if ((confirmed && consumed) || !retryable) {
            if (!confirmed && err != null)
                act.queueBillingError(err instanceof HttpStatusException ? ((HttpStatusException) err).statusCode : -1, "Server verification", err.getMessage());
            act.cancelPurchaseCheck(ptoken);
            return;
        }
        final HashMap<String, Integer> attempts = act.purchaseCheckAttempts;
        final Handler handler = act.handler;
        final HashMap<String, Runnable> retries = act.purchaseChecks;
        // Any retry already pending for this token is cancelled first, so at most one is queued
        // per token.
        final Runnable oldRetry = retries.remove(ptoken);
        if (oldRetry != null) handler.removeCallbacks(oldRetry);
        final int attemptIndex = ((Integer) attempts.getOrDefault(ptoken, 0)).intValue();
        final int nextAttempt = attemptIndex + 1;
        attempts.put(ptoken, nextAttempt);
        // attemptIndex counts earlier results for this token, from 0. Delays run 15000 << 0 = 15
        // s, then 30 s, 60 s and 120 s; the fifth result gives nextAttempt 5, so no retry is
        // scheduled.
        final boolean willRetry = nextAttempt <= 4;
        if (willRetry) {
            final Runnable retry = new PurchaseRetryRunnable(act, ptoken, pid);
            retries.put(ptoken, retry);
            handler.postDelayed(retry, 15000L << attemptIndex);
        }
        // An error is queued unless a retry is pending and the result was either confirmed or
        // silent; without an exception the message depends on whether the purchase was confirmed.
        if ((confirmed || silent) && willRetry) {
        } else
            act.queueBillingError(err instanceof HttpStatusException ? ((HttpStatusException) err).statusCode : -1, "Server verification", err == null ? confirmed ? "Google Play confirmed the purchase, but finalization is still pending." : "The server did not confirm the purchase." : err.getMessage());
        // After the last attempt the per-token check state is cleared.
        if (!willRetry) act.cancelPurchaseCheck(ptoken);
    }
}
