package com.gardatia.lanbox;

/** Sends a purchase token to the server again, silently, when PurchaseResultTask's backoff ends. */
public final class PurchaseRetryRunnable implements Runnable {
    public final MainActivity activity;
    public final String purchaseToken;
    public final String productId;

    public PurchaseRetryRunnable(MainActivity activity, String purchaseToken, String productId) {
        this.activity = activity;
        this.purchaseToken = purchaseToken;
        this.productId = productId;
    }

    @Override
    public final void run() {
        activity.purchaseChecks.remove(purchaseToken);
        activity.runBackgroundRequest(productId, purchaseToken, true);
    }
}
