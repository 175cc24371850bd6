// Stand-in for Google Play Billing Library 8 (com.android.billingclient.api): Play's billing service
// can't be had here. Only the members the app calls; it answers unpaid (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
