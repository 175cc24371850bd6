// Stand-in for Google Play Billing Library 8 (com.android.billingclient.api): Play's billing service
// can't be had here. Only the members the app calls. It answers unpaid: its catalogue (the Play
// Console's products) comes from the system property lanbox.stub.billingCatalog, its country from
// lanbox.stub.billingCountry (default: the device locale's), and a purchase flow ends with
// USER_CANCELED. Only test code can make it pay, through testPaidPurchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    /**
     * Play's side of paid purchases. Tests alone set it; unset, nothing is paid. While it is set, a
     * purchase flow ends paid with a fresh token that Play records through paid(), and
     * queryPurchasesAsync returns that purchase until consumed() says it was consumed.
     */
    public static volatile PaidPurchases testPaidPurchases;
    private static final List<Purchase> bought = new CopyOnWriteArrayList<>();
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the real library uses it to reach Play's billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Connecting always succeeds with OK here, whereas the real client binds to Play and can
        // fail to set up.
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        if (ready) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                // Only one-time products are found here; the real library also returns
                // subscriptions.
                ProductDetails details = ProductType.INAPP.equals(product.productType) ? catalogue(product.productId) : null;
                if (details != null) {
                    found.add(details);
                }
            }
        }
        BillingResult result = ready ? result(BillingResponseCode.OK, "") : disconnected();
        main.post(() -> l.onProductDetailsResponse(result, new QueryProductDetailsResult(found)));
    }

    /**
     * No checkout screen is shown here, and the activity is not used; the result comes only from
     * the catalogue property and testPaidPurchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        ProductDetails current = catalogue(item.productDetails.getProductId());
        boolean offered = false;
        if (current != null) {
            for (ProductDetails.OneTimePurchaseOfferDetails offer : current.offers) {
                offered |= offer.getOfferToken().equals(item.offerToken);
            }
        }
        if (!offered) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE, "The item you were attempting to purchase could not be found.");
        }
        PaidPurchases paid = testPaidPurchases;
        if (paid == null) {
            // Nobody can pay here, so the flow ends as if the user backed out of checkout.
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, ""), null));
            return result(BillingResponseCode.OK, "");
        }
        String token = UUID.randomUUID().toString();
        Purchase purchase;
        try {
            purchase = new Purchase(new JSONObject().put("productId", current.getProductId())
                    .put("purchaseToken", token).put("purchaseState", 0).toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        paid.paid(current.getProductId(), token);
        bought.add(purchase);
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), List.of(purchase)));
        return result(BillingResponseCode.OK, "");
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener l) {
        // The params are ignored, and the country comes from a property or the default locale, not
        // from the Play account.
        String country = System.getProperty("lanbox.stub.billingCountry", Locale.getDefault().getCountry());
        BillingResult result = ready ? result(BillingResponseCode.OK, "") : disconnected();
        BillingConfig config = ready ? new BillingConfig(country) : null;
        main.post(() -> l.onBillingConfigResponse(result, config));
    }

    /**
     * The params are ignored here, so the product type asked for does not change what is returned.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        // Unpaid, the account owns nothing; a test's paid purchases are owned until consumed.
        List<Purchase> owned = new ArrayList<>();
        PaidPurchases paid = testPaidPurchases;
        if (ready && paid != null) {
            for (Purchase purchase : bought) {
                if (!paid.consumed(purchase.getPurchaseToken())) {
                    owned.add(purchase);
                }
            }
        }
        BillingResult result = ready ? result(BillingResponseCode.OK, "") : disconnected();
        main.post(() -> l.onQueryPurchasesResponse(result, owned));
    }

    /** Offers "productId:purchaseOptionId:offerId:priceMicros:currency", comma-separated; offerId may be empty. */
    private ProductDetails catalogue(String productId) {
        String catalogue = System.getProperty("lanbox.stub.billingCatalog", "lanbox_traffic_2gb:buy-2gb::1990000:USD");
        ProductDetails details = null;
        for (String entry : catalogue.split(",")) {
            String[] f = entry.trim().split(":", -1);
            if (f.length != 5 || !f[0].equals(productId)) {
                continue;
            }
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
            format.setCurrency(Currency.getInstance(f[4]));
            String price = format.format(new BigDecimal(f[3]).movePointLeft(6));
            details = details != null ? details : new ProductDetails(productId);
            details.offers.add(new ProductDetails.OneTimePurchaseOfferDetails(
                    f[1], f[2].isEmpty() ? null : f[2], entry.trim(), price));
        }
        return details;
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service is disconnected.");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    /** Play's record of paid purchases, as a test keeps it (see testPaidPurchases). */
    public interface PaidPurchases {
        void paid(String productId, String purchaseToken);

        boolean consumed(String purchaseToken);
    }

    /**
     * Only INAPP exists here; the real class also has SUBS.
     */
    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    /**
     * Only four codes exist here, with the same values as in the real library; the real class has
     * more.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private PendingPurchasesParams pendingPurchases;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams pendingPurchases) {
            this.pendingPurchases = pendingPurchases;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (pendingPurchases == null || !pendingPurchases.oneTimeProducts) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            return new BillingClient(listener);
        }
    }
}
