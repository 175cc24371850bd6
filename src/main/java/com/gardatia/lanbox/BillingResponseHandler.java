/*
 * Receives the answers to BillingManager's three asynchronous queries and writes them back into
 * the manager. Each callback first clears its query's started flag, so that query can run again,
 * and then returns at once if the manager is disposed. The product answer picks the product and
 * its buy-2gb offer, shows price and country through host.showOffer and, if a purchase was
 * requested meanwhile, launches the billing flow. The region answer stores the country code and
 * refreshes the offer, and recovered purchases go to handlePurchases.
 */
package com.gardatia.lanbox;

import android.text.TextUtils;

import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingResponseHandler {
    public final BillingManager manager;
    public BillingResponseHandler(BillingManager manager) {
        this.manager = manager;
    }

    public void onProductsQueried(BillingResult billingResult, QueryProductDetailsResult queryResult) {
        List<ProductDetails> productDetailsList = queryResult.getProductDetailsList();
        BillingManager manager = this.manager;
        BillingHost host = manager.host;

        // Cleared before the disposed check, so even a late answer frees the flag.
        manager.productQueryStarted = false;
        if (manager.disposed) {
            return;
        }

        // A failure and an empty list both clear purchaseFlowPending. A failure is logged with its
        // own code, an empty list with code 4, ITEM_UNAVAILABLE in
        // BillingClient.BillingResponseCode.
        if (billingResult.getResponseCode() != 0 || productDetailsList.isEmpty()) {
            manager.purchaseFlowPending = false;
            if (billingResult.getResponseCode() != 0) {
                manager.logBillingError("Product query", billingResult);
                return;
            }
            host.log(4, "Product query", "Google Play did not return this product for the current account and region.");
            return;
        }

        // Cleared first so details from an earlier query do not survive an answer that lacks the
        // product.
        manager.productDetails = null;
        for (ProductDetails productDetails : productDetailsList) {
            if ("lanbox_traffic_2gb".equals(productDetails.getProductId())) {
                manager.productDetails = productDetails;
                break;
            }
        }

        ProductDetails productDetails = manager.productDetails;
        if (productDetails == null) {
            manager.purchaseFlowPending = false;
            host.log(4, "Product query", "Google Play returned a different product.");
            return;
        }

        List<ProductDetails.OneTimePurchaseOfferDetails> offers = productDetails.getOneTimePurchaseOfferDetailsList();
        ProductDetails.OneTimePurchaseOfferDetails selectedOffer = null;
        if (offers != null) {
            // Prefer the matching option without a second id; otherwise keep the first match.
            for (ProductDetails.OneTimePurchaseOfferDetails offer : offers) {
                String offerId = offer.getPurchaseOptionId();
                String token = offer.getOfferId();
                if (!"buy-2gb".equals(offerId)) {
                    continue;
                }
                // Example: offers A (buy-2gb, offer id set) and B (buy-2gb, no offer id) select A
                // first, then B replaces it and the loop stops; if every matching offer has an id,
                // the first one stays.
                if (selectedOffer == null || token == null) {
                    selectedOffer = offer;
                }
                if (token == null) {
                    break;
                }
            }
        }

        if (selectedOffer == null) {
            manager.purchaseFlowPending = false;
            host.log(4, "Product query", "Google Play did not return the configured purchase option.");
            return;
        }


        // showOffer receives the current country code, which stays empty until
        // onPaymentRegionResult has stored one; that handler shows the offer again once it has.
        manager.selectedOfferId = selectedOffer.getFormattedPrice();
        host.showOffer(manager.selectedOfferId, manager.selectedOfferTag);
        if (manager.purchaseFlowPending) {
            // Cleared before launching so a later product answer does not start a second flow.
            manager.purchaseFlowPending = false;

            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(manager.productDetails).setOfferToken(selectedOffer.getOfferToken()).build());
            String obfuscatedAccountId = manager.obfuscatedAccountId;
                // The purchase outcome arrives later through onPurchasesUpdated; only a failure to
                // launch is logged here.
                BillingResult launchResult = manager.billingClient.launchBillingFlow(manager.activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).setObfuscatedAccountId(obfuscatedAccountId).build());
                if (launchResult.getResponseCode() != 0) {
                    manager.logBillingError("Purchase", launchResult);
                    return;
                }
                return;
        }


    }

    public void onPaymentRegionResult(BillingResult billingResult, BillingConfig billingConfig) {
        BillingManager manager = this.manager;
        BillingHost host = manager.host;

        // Same order as the product callback: clear the flag first, then stop if disposed.
        manager.regionQueryStarted = false;
        if (manager.disposed) {
            return;
        }

        if (billingResult.getResponseCode() != 0) {
            manager.logBillingError("Payment region", billingResult);
            return;
        }

        if (billingConfig != null) {
            manager.selectedOfferTag = billingConfig.getCountryCode();
            // Before product details exist nothing is shown; onProductsQueried later shows the
            // offer with this stored country code.
            if (manager.productDetails != null) host.showOffer(manager.selectedOfferId, manager.selectedOfferTag);
            return;
        }
        // An OK code with no configuration reports code 6, because there is no configuration to
        // read.
        host.log(6, "Payment region", "Google Play returned no billing configuration.");
    }

    public void onPurchasesRecovered(
            BillingResult billingResult, List purchases) {
        BillingManager manager = this.manager;
        manager.recoveryStarted = false;
        if (manager.disposed) {
            return;
        }
        if (billingResult.getResponseCode() == 0) {
            // The recovered list still goes through the account-id check and the token sets in
            // handlePurchases, so tokens already posted are not posted again.
            manager.handlePurchases(purchases);
            return;
        }
        manager.logBillingError("Purchase recovery", billingResult);
    }
}
