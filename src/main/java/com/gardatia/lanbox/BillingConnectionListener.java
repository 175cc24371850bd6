/*
 * Clears connectionRequested both when setup finishes and when the service disconnects, so the
 * manager can ask for a new connection. After a successful setup on a live manager, it runs the
 * product, payment region and purchase recovery queries, in that order.
 */
package com.gardatia.lanbox;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

/** Runs BillingManager's three queries once the billing service is connected. */
public final class BillingConnectionListener implements BillingClientStateListener {
    public final BillingManager manager;

    public BillingConnectionListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        manager.connectionRequested = false;
        if (manager.disposed) {
            return;
        }
        // Response code 0 means success; any other code is logged and none of the queries runs.
        if (billingResult.getResponseCode() != 0) {
            manager.logBillingError("Billing setup", billingResult);
            return;
        }
        manager.queryProducts();
        manager.queryPaymentRegion();
        manager.recoverPurchases();
    }

    @Override
    public final void onBillingServiceDisconnected() {
        manager.connectionRequested = false;
    }
}
