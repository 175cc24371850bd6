package com.gardatia.lanbox;

import android.text.TextUtils;

import com.google.android.gms.internal.ads.av1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles billing client callbacks for one BillingManager. Each callback clears its started flag
 * first, so the query can run again, and then does nothing once the manager is disposed.
 */
public final class BillingResponseHandler {
    public final BillingManager manager;
    public BillingResponseHandler(BillingManager manager) {
        this.manager = manager;
    }

    public void onProductsQueried(z2.e_2 billingResult, z2.j_2 queryResult) {
        List<z2.g> productDetailsList = (List<z2.g>) queryResult.a;
        BillingManager manager = this.manager;
        androidx.fragment.app.i_2 host = manager.host;

        manager.productQueryStarted = false;
        if (manager.disposed) {
            return;
        }

        // A non-zero code reports the billing error. An OK code with an empty list reports code 4.
        // Either way, a pending purchase flow is dropped.
        if (billingResult.a != 0 || productDetailsList.isEmpty()) {
            manager.purchaseFlowPending = false;
            if (billingResult.a != 0) {
                manager.logBillingError("Product query", billingResult);
                return;
            }
            host.l(4, "Product query", "Google Play did not return this product for the current account and region.");
            return;
        }

        // Reset before the scan so a match from an earlier query cannot survive. Only
        // lanbox_traffic_2gb is kept.
        manager.productDetails = null;
        for (z2.g productDetails : productDetailsList) {
            if ("lanbox_traffic_2gb".equals(productDetails.c)) {
                manager.productDetails = productDetails;
                break;
            }
        }

        z2.g productDetails = manager.productDetails;
        if (productDetails == null) {
            manager.purchaseFlowPending = false;
            host.l(4, "Product query", "Google Play returned a different product.");
            return;
        }

        List<z2.f_2> offers = productDetails.i;
        z2.f_2 selectedOffer = null;
        if (offers != null) {
            // Prefer the matching option without a second id; otherwise keep the first match.
            for (z2.f_2 offer : offers) {
                String offerId = offer.d;
                String token = offer.c;
                if (!"buy-2gb".equals(offerId)) {
                    continue;
                }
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
            host.l(4, "Product query", "Google Play did not return the configured purchase option.");
            return;
        }


        // The offer id reaches host even when no purchase flow is pending.
        manager.selectedOfferId = selectedOffer.a;
        host.n(manager.selectedOfferId, manager.selectedOfferTag);
        // Only a pending flow launches a purchase. The flag is cleared first so a later product
        // query does not launch it again.
        if (manager.purchaseFlowPending) {
            manager.purchaseFlowPending = false;

            av1 detailsParamsBuilder = new av1();
            detailsParamsBuilder.j = manager.productDetails;
            if (manager.productDetails.a() != null) {
                manager.productDetails.a().getClass();
                String offerToken = manager.productDetails.a().b;
                if (offerToken != null) {
                    detailsParamsBuilder.k = offerToken;
                }
            }

            // The selected offer's token replaces any token taken from productDetails.a(). An
            // empty token aborts the launch.
            String offerToken = selectedOffer.b;
            if (TextUtils.isEmpty(offerToken)) {
                androidx.activity.d.z("offerToken can not be empty");
                return;
            }

            detailsParamsBuilder.k = offerToken;
            if ((z2.g) detailsParamsBuilder.j == null ) {
                androidx.activity.d.x("ProductDetails is required for constructing ProductDetailsParams.");
                return;
            }

            List<z2.d> productDetailsParamsList = Collections.singletonList(new z2.d(detailsParamsBuilder));
            final FlowParamsBuilder builder = new FlowParamsBuilder();
            ArrayList<z2.d> paramsList = new ArrayList<>(productDetailsParamsList);

            String obfuscatedAccountId = manager.obfuscatedAccountId;
            if (!paramsList.isEmpty()) {
                for (z2.d productDetailsParams : paramsList) {
                    if (productDetailsParams == null) {
                        androidx.activity.d.z("ProductDetailsParams cannot be null.");
                        return;
                    }
                }
                builder.hasPackageName = !((z2.d) paramsList.get(0)).a.b
                        .optString("packageName")
                        .isEmpty();

                builder.accountId = obfuscatedAccountId;

                boolean choose_oldSKU =
                        !TextUtils.isEmpty(null)
                                || !TextUtils.isEmpty(null);
                boolean choose_externalID =
                        TextUtils.isEmpty(null);

                if (choose_oldSKU && !choose_externalID) {
                    androidx.activity.d.z(
                            "Please provide Old SKU purchase information(token/id) or original external"
                                    + " transaction id, not both.");
                    return;
                }
                builder.updateParams = new q.b_2(20);
                builder.extras = new ArrayList<>();
                builder.productParams = com.google.android.gms.internal.play_billing.t_2.j(paramsList);
                // A non-zero launch result is reported under "Purchase". Later purchase results
                // come through the updates listener set on the client builder.
                z2.e_2 launchResult = manager.billingClient.b(manager.activity, builder);
                if (launchResult.a != 0) {
                    manager.logBillingError("Purchase", launchResult);
                    return;
                }
                return;
            }
            androidx.activity.d.z("Details of the products must be provided.");
        }


    }

    public void onPaymentRegionResult(z2.e_2 billingResult) {
        BillingManager manager = this.manager;
        androidx.fragment.app.i_2 host = manager.host;

        manager.regionQueryStarted = false;
        if (manager.disposed) {
            return;
        }

        if (billingResult.a != 0) {
            manager.logBillingError("Payment region", billingResult);
            return;
        }

        // An OK code still reports code 6, because this callback receives no configuration to
        // read.
        host.l(6, "Payment region", "Google Play returned no billing configuration.");
    }

    public void onPurchasesRecovered(
            z2.e_2 billingResult, List purchases) {
        BillingManager manager = this.manager;
        manager.recoveryStarted = false;
        if (manager.disposed) {
            return;
        }
        if (billingResult.a == 0) {
            manager.handlePurchases(purchases);
            return;
        }
        manager.logBillingError("Purchase recovery", billingResult);
    }
}
