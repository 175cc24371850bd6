package com.gardatia.lanbox;

import com.google.android.gms.internal.ads.cf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Owns the billing client for MainActivity. Each started flag keeps one query of its kind in
 * flight, and disposed silences all later callbacks.
 */
public final class BillingManager {
    public final MainActivity activity;
    public final androidx.fragment.app.i_2 host;
    public final z2.b_2 billingClient;
    public final Set purchasedTokens = Collections.synchronizedSet(new HashSet<>());
    public final Set pendingPurchaseTokens = Collections.synchronizedSet(new HashSet<>());

    public boolean disposed;
    public boolean connectionRequested;
    public boolean regionQueryStarted;
    public boolean productQueryStarted;
    public boolean recoveryStarted;
    public boolean purchaseFlowPending;
    public String selectedOfferId = "";
    public String selectedOfferTag = "";
    public String obfuscatedAccountId = "";

    public z2.g productDetails;




    /**
     * Building fails fast without a listener or pending-purchase settings. builder.a() chooses
     * between the two client classes.
     */
    public BillingManager(MainActivity activity, androidx.fragment.app.i_2 host) {
        this.activity = activity;
        this.host = host;
        z2.a_2 builder = new z2.a_2(activity);
        builder.c = this;
        builder.a = new q.b_2(21);
        builder.d = true;
        z2.b_2 client;
        if (builder.c == null) {
            androidx.activity.d.z("Please provide a valid listener for purchases updates.");
            throw null;
        } else if (builder.a == null) {
            androidx.activity.d.z("Pending purchases for one-time products must be supported.");
            throw null;
        } else {
            builder.a.getClass();
            q.b_2 pendingPurchases = builder.a;
            if (builder.c != null) {
                BillingManager updatesListener = builder.c;
                if (!builder.a()) {
                    client = new z2.b_2(pendingPurchases, activity, updatesListener, builder);
                } else {
                    client = new z2.s_2(pendingPurchases, activity, updatesListener, builder);
                }
            } else if (!builder.a()) {
                client = new z2.b_2(pendingPurchases, activity, builder);
            } else {
                client = new z2.s_2(pendingPurchases, activity, builder);
            }

        }
        this.billingClient =  client;
    }
    public final void connect() {

        if (!disposed) {

            // If either check passes, all three queries start immediately. Otherwise a connection
            // request is sent, and connectionRequested keeps repeat calls from sending another.
            if (billingClient.A ?  true :  billingClient.E()) {
                queryProducts();
                queryPaymentRegion();
                recoverPurchases();
                return;
            }



            if (!connectionRequested) {
                connectionRequested = true;
                billingClient.d(new k2.h_2(6, this));
            }
        }
    }
    public final void onPurchasesUpdated(z2.e_2 billingResult, List purchases) {
        if (disposed) {
            return;
        }

        int responseCode = billingResult.a;
        // Code 0 with a null list is not handled here; it falls through to logBillingError.
        if (responseCode == 0 && purchases != null) {
            handlePurchases(purchases);
            return;
        }
        // Code 1 is shown with the client's message, or with a default when that message is empty.
        if (responseCode == 1) {
            String message =
                    billingResult.c.isEmpty() ? "Purchase canceled." : billingResult.c;
            host.l(responseCode, "Purchase", message);
            return;
        }
        logBillingError("Purchase update", billingResult);
    }

    public final void queryProducts() {
        // Cleared by onProductsQueried, so only one product query runs at a time.
        if (productQueryStarted) {
            return;
        }
        productQueryStarted = true;

        List<z2.i_2> products =
                        Collections.singletonList(new z2.i_2());

        r4.i_2 paramsBuilder = new r4.i_2(28, false);
        List<z2.i_2> productList = products;
        if (productList != null && !productList.isEmpty()) {
            // Every product is tagged "inapp", so for any non-empty list the set holds exactly one
            // entry.
            HashSet<String> productType = new HashSet<>();
            for (z2.i_2 product : productList) {
                product.getClass();
                productType.add("inapp");
            }
            if (productType.size() > 1) {
                androidx.activity.d.z("All products should be of the same product type.");
                return;
            }

            if ((paramsBuilder.j_3 = com.google.android.gms.internal.play_billing.t_2.j(productList)) == null) {
                androidx.activity.d.z("Product list must be set to a non empty list.");
                return;
            }

             androidx.fragment.app.i_2 listener =
                     new androidx.fragment.app.i_2(paramsBuilder);

            BillingResponseHandler handler = new BillingResponseHandler(this);
            billingClient.c(listener, handler);
            return;
        }
        androidx.activity.d.z("Product list cannot be empty.");
    }


    public final void handlePurchases(List purchases) {
        if (obfuscatedAccountId.isEmpty()) {
            return;
        }

        for (z2.h_2 purchase : (List<z2.h_2>) purchases) {
            JSONObject json = purchase.c;
            List<String> productIds = new ArrayList<>();
            // A "productIds" array takes precedence over a single "productId". Purchases without
            // lanbox_traffic_2gb are skipped.
            if (json.has("productIds")) {
                JSONArray ids = json.optJSONArray("productIds");
                if (ids != null) {
                    for (int i = 0; i < ids.length(); i++) {
                        productIds.add(ids.optString(i));
                    }
                }
            } else if (json.has("productId")) {
                productIds.add(json.optString("productId"));
            }
            if (!productIds.contains("lanbox_traffic_2gb")) {
                continue;
            }

            // A missing purchaseState counts as 1.
            int purchaseState = json.optInt("purchaseState", 1);
            String token = purchase.a();
            androidx.fragment.app.i_2 callbacks =
                    this.host;
            Set set = pendingPurchaseTokens;
            // A state 4 token is announced with mode 0 only the first time it enters
            // pendingPurchaseTokens.
            if (purchaseState == 4) {
                // Add token to set
                if (set.add(purchase.a())) {
                    String purchaseToken = purchase.a();
                    MainActivity mainActivity = (MainActivity) callbacks.j;
                    mainActivity.runOnMain(new PurchaseStateRunnable(callbacks, purchaseToken, 0));
                }
                continue;
            }

            if (json.optInt("purchaseState", 1) == 4) {
                continue;
            }

            // Any other state removes the token from the pending set. purchasedTokens then lets
            // the mode 1 notice fire once per token, even if the same purchase is delivered again.
            set.remove(token)  ;

            if (!purchasedTokens.add(token)) {
                continue;
            }

            String purchaseToken = purchase.a();
            MainActivity mainActivity = (MainActivity) callbacks.j;
            mainActivity.runOnMain(new PurchaseStateRunnable(callbacks, purchaseToken, 1));
        }
    }

    public final void queryPaymentRegion() {
        if (regionQueryStarted) {
            return;
        }
        regionQueryStarted = true;
        BillingResponseHandler handler = new BillingResponseHandler(this);
        z2.b_2 client = this.billingClient;
        // When f returns null, the handler is called at once with client.j(), which also clears
        // regionQueryStarted.
        if (z2.b_2.f(new cf(client, 16, handler), 30000L, new w6.m_2(client, 4, handler), client.g(), client.e()) == null) {
            z2.e_2 result = client.j();
            client.r(25, 13, result);
            handler.onPaymentRegionResult(result);
        }
    }

    public final void recoverPurchases() {
        if (recoveryStarted) {
            return;
        }
        recoveryStarted = true;
        BillingResponseHandler handler = new BillingResponseHandler(this);
        z2.b_2 client = this.billingClient;
        // Same fallback as the region query. The recovery handler receives x_2.m as its purchase
        // list.
        if (z2.b_2.f(new cf(client, handler), 30000L, new w6.m_2(client, 3, handler), client.g(), client.e()) == null) {
            z2.e_2 result = client.j();
            client.r(25, 9, result);
            handler.onPurchasesRecovered(result, com.google.android.gms.internal.play_billing.x_2.m);
        }
    }

    /**
     * A null result reports code 6 with a fixed message. A null or empty message is replaced, so
     * host.l always receives text.
     */
    public final void logBillingError(String step, z2.e_2 result) {
        String message =
                result == null ? "No response from Google Play." : result.c;
        int code = result == null ? 6 : result.a;
        if (message == null || message.isEmpty()) {
            message = "No additional details.";
        }
        host.l(code, step, message);
    }
}
