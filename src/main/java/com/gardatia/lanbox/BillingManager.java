/*
 * Drives Google Play Billing for the single one-time product lanbox_traffic_2gb. connect() either
 * starts the product, payment-region and owned-purchase queries on a ready client or asks for a
 * connection through BillingConnectionListener. Each query sets its started flag here, and
 * BillingResponseHandler clears it when the answer arrives. Purchases from live updates and from
 * recovery both pass through handlePurchases, which uses two token sets so each token is posted to
 * the UI as a TrafficTask once while pending and once when completed. The disposed flag stops
 * callbacks from acting after teardown.
 */
package com.gardatia.lanbox;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BillingManager implements PurchasesUpdatedListener {
    public final MainActivity activity;
    public final BillingHost host;
    public final BillingClient billingClient;
    /**
     * Tokens already posted as completed (TrafficTask mode 1). A failed add means the token was
     * seen before, so a purchase reported by both recovery and a live update is posted once.
     */
    public final Set purchasedTokens = Collections.synchronizedSet(new HashSet<>());
    /**
     * Tokens already posted as pending (mode 0); a token leaves this set as soon as its purchase
     * arrives in any other state.
     */
    public final Set pendingPurchaseTokens = Collections.synchronizedSet(new HashSet<>());

    public boolean disposed;
    public boolean connectionRequested;
    /**
     * Each started flag is set by its query method and cleared by the matching
     * BillingResponseHandler callback, so a repeat call while that query is outstanding returns
     * early.
     */
    public boolean regionQueryStarted;
    public boolean productQueryStarted;
    public boolean recoveryStarted;
    /**
     * When true as product details arrive, onProductsQueried launches the billing flow; every
     * failure path there clears it, so the request is dropped rather than retried.
     */
    public boolean purchaseFlowPending;
    /**
     * Holds the formatted price of the chosen offer, written by onProductsQueried, while
     * selectedOfferTag holds the billing country code; both are passed to host.showOffer.
     */
    public String selectedOfferId = "";
    public String selectedOfferTag = "";
    /**
     * While empty, handlePurchases ignores every purchase; the value is also sent with the billing
     * flow.
     */
    public String obfuscatedAccountId = "";

    /**
     * Null until onProductsQueried finds the product; onPaymentRegionResult only shows the offer
     * once it is set.
     */
    public ProductDetails productDetails;




    /**
     * Building fails fast without a listener or pending-purchase settings.
     */
    public BillingManager(MainActivity activity, BillingHost host) {
        this.activity = activity;
        this.host = host;
        // Registering this object as the listener routes the outcomes of launched purchase flows
        // to onPurchasesUpdated.
        BillingClient client = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        this.billingClient =  client;
    }
    public final void connect() {

        if (!disposed) {

            // If the client is ready, all three queries start immediately. Otherwise a connection
            // request is sent, and connectionRequested keeps repeat calls from sending another.
            if (billingClient.isReady()) {
                // Each query method checks its own started flag, so a repeat connect() while a
                // query is still outstanding starts no duplicate of it.
                queryProducts();
                queryPaymentRegion();
                recoverPurchases();
                return;
            }



            if (!connectionRequested) {
                connectionRequested = true;
                billingClient.startConnection(new BillingConnectionListener(this));
            }
        }
    }
    public final void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        if (disposed) {
            return;
        }

        int responseCode = billingResult.getResponseCode();
        // Code 0 with a null list is not treated as success: it falls through to logBillingError
        // and is logged with code 0 and its debug message.
        if (responseCode == 0 && purchases != null) {
            handlePurchases(purchases);
            return;
        }
        // Code 1 is USER_CANCELED in BillingClient.BillingResponseCode; it is logged under that
        // code, with a default message when the debug message is empty.
        if (responseCode == 1) {
            String message =
                    billingResult.getDebugMessage().isEmpty() ? "Purchase canceled." : billingResult.getDebugMessage();
            host.log(responseCode, "Purchase", message);
            return;
        }
        logBillingError("Purchase update", billingResult);
    }

    public final void queryProducts() {
        if (productQueryStarted) {
            return;
        }
        // Set before the asynchronous call and cleared again in onProductsQueried.
        productQueryStarted = true;

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(
                        Collections.singletonList(QueryProductDetailsParams.Product.newBuilder().setProductId("lanbox_traffic_2gb").setProductType(BillingClient.ProductType.INAPP).build())).build();
            BillingResponseHandler handler = new BillingResponseHandler(this);
            billingClient.queryProductDetailsAsync(params, handler::onProductsQueried);
    }


    public final void handlePurchases(List purchases) {
        // Purchases arriving before the account id is known are dropped, not queued; they can come
        // back through a later recoverPurchases call.
        if (obfuscatedAccountId.isEmpty()) {
            return;
        }

        for (Purchase purchase : (List<Purchase>) purchases) {
            List<String> productIds = purchase.getProducts();
            if (!productIds.contains("lanbox_traffic_2gb")) {
                continue;
            }

            int purchaseState = purchase.getPurchaseState();
            String token = purchase.getPurchaseToken();
            BillingHost callbacks =
                    this.host;
            Set set = pendingPurchaseTokens;
            // A pending token is announced with mode 0 only the first time it enters
            // pendingPurchaseTokens.
            if (purchaseState == Purchase.PurchaseState.PENDING) {
                // Add token to set
                if (set.add(purchase.getPurchaseToken())) {
                    String purchaseToken = purchase.getPurchaseToken();
                    MainActivity mainActivity = (MainActivity) callbacks.activity;
                    mainActivity.runOnUi(new TrafficTask(callbacks, purchaseToken, 0));
                }
                continue;
            }

            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                continue;
            }

            // Every state other than PENDING reaches here. Example: a token first seen PENDING is
            // added to pendingPurchaseTokens and posted with mode 0; when it later arrives
            // purchased it is removed there, added to purchasedTokens and posted with mode 1; a
            // third delivery fails the add and is skipped.
            set.remove(token)  ;

            if (!purchasedTokens.add(token)) {
                continue;
            }

            String purchaseToken = purchase.getPurchaseToken();
            MainActivity mainActivity = (MainActivity) callbacks.activity;
            mainActivity.runOnUi(new TrafficTask(callbacks, purchaseToken, 1));
        }
    }

    public final void queryPaymentRegion() {
        if (regionQueryStarted) {
            return;
        }
        regionQueryStarted = true;
        BillingResponseHandler handler = new BillingResponseHandler(this);
        // The answer goes to onPaymentRegionResult, which stores the country code.
        billingClient.getBillingConfigAsync(GetBillingConfigParams.newBuilder().build(), handler::onPaymentRegionResult);
    }

    public final void recoverPurchases() {
        if (recoveryStarted) {
            return;
        }
        recoveryStarted = true;
        BillingResponseHandler handler = new BillingResponseHandler(this);
        // Returns the purchases the account owns; onPurchasesRecovered passes them to
        // handlePurchases, so purchases not seen through onPurchasesUpdated are still posted.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), handler::onPurchasesRecovered);
    }

    /**
     * A null result reports code 6 with a fixed message. A null or empty message is replaced, so
     * host.log always receives text.
     */
    public final void logBillingError(String step, BillingResult result) {
        String message =
                result == null ? "No response from Google Play." : result.getDebugMessage();
        // Code 6 is ERROR in BillingClient.BillingResponseCode.
        int code = result == null ? 6 : result.getResponseCode();
        if (message == null || message.isEmpty()) {
            message = "No additional details.";
        }
        host.log(code, step, message);
    }
}
