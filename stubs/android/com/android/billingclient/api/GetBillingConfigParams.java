// Stand-in for Google Play Billing Library 8 (com.android.billingclient.api): Play's billing service
// can't be had here. Only the members the app calls; it answers unpaid (see BillingClient).
package com.android.billingclient.api;

public final class GetBillingConfigParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public GetBillingConfigParams build() {
            return new GetBillingConfigParams();
        }
    }
}
