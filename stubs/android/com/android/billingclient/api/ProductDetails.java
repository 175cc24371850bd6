// Stand-in for Google Play Billing Library 8 (com.android.billingclient.api): Play's billing service
// can't be had here. Only the members the app calls; it answers unpaid (see BillingClient).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {
    private final String productId;
    final List<OneTimePurchaseOfferDetails> offers = new ArrayList<>();

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public List<OneTimePurchaseOfferDetails> getOneTimePurchaseOfferDetailsList() {
        return offers.isEmpty() ? null : offers;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String purchaseOptionId;
        private final String offerId;
        private final String offerToken;
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String purchaseOptionId, String offerId, String offerToken, String formattedPrice) {
            this.purchaseOptionId = purchaseOptionId;
            this.offerId = offerId;
            this.offerToken = offerToken;
            this.formattedPrice = formattedPrice;
        }

        public String getPurchaseOptionId() {
            return purchaseOptionId;
        }

        public String getOfferId() {
            return offerId;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
