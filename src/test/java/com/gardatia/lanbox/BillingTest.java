/*
 * Robolectric tests that start a signed-in MainActivity against BackendServer and wait on the main
 * looper until billing has an account id and product details. They then click the pack card, feed
 * purchases straight into onPurchasesUpdated, or run PurchaseResultTask directly, and check the
 * dialog, button, maps and server balance. BillingClient.testPaidPurchases decides whether a
 * launched flow is paid. tearDown resets it and the catalog property so that one test's setup
 * doesn't reach the next.
 */
package com.gardatia.lanbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.BackendServer;

/** Buying the traffic pack: Play Billing (stand-in, unpaid unless a test sets it paid) and the server's confirmation. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String PRODUCT_ID = "lanbox_traffic_2gb";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // This shared buyer serves most tests. paidPurchaseAddsThePackOnce signs in its own fresh
        // account on top of it.
        TestHost.signIn("buyer@example.com");
    }

    @After
    public void tearDown() {
        System.clearProperty("lanbox.stub.billingCatalog");
        BillingClient.testPaidPurchases = null;
        // controller is still null when a test fails before start, so there is nothing to tear
        // down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Waiting here means a buy click never lands on the not-ready path by accident.
        // buyWithoutAccountIdShowsAccountError blanks the id only after this wait.
        until(() -> !activity.billingManager.obfuscatedAccountId.isEmpty() && activity.billingManager.productDetails != null);
    }

    private static void until(BooleanSupplier condition) {
        // idle runs only posted main-looper work, and the 10 ms sleep lets executor threads
        // finish, so 1000 rounds allow roughly ten seconds before the final assert fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    private String dialogText() {
        // The dialog appears only after a background request reports back, so it is awaited rather
        // than read at once.
        until(() -> activity.billingErrorDialog != null);
        assertTrue(activity.billingErrorDialog.isShowing());
        return ((TextView) activity.billingErrorDialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void deliver(String token, int purchaseState) throws Exception {
        // The JSON carries only the three fields the tests vary. purchaseState 4 is kept as
        // pending and 0 as purchased, as pendingAndPurchasedTokensAreHandledOncePerState shows.
        Purchase purchase = new Purchase("{\"productId\":\"" + PRODUCT_ID + "\",\"purchaseToken\":\"" + token
                + "\",\"purchaseState\":" + purchaseState + "}", "test-signature");
        // Calling the listener directly with OK skips the purchase flow and gives the token
        // straight to the app's confirmation path.
        activity.billingManager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), List.of(purchase));
    }

    @Test
    public void packCardShowsPriceAndRegion() {
        start();
        until(() -> activity.playPackRegionValue.getText().length() > 0);
        assertEquals("$1.99", activity.playPackPrice.getText().toString());
        assertEquals("US", activity.playPackRegionValue.getText().toString());
    }

    @Test
    public void buyWithoutAccountIdShowsAccountError() {
        start();
        activity.billingManager.obfuscatedAccountId = "";
        activity.playPackBuyButton.performClick();
        // A blank account id fails with code 3 before anything is launched, so no activity is
        // started.
        assertTrue(dialogText().startsWith("Purchase account failed (code 3)"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void buyLaunchesTheFlowWhichEndsUnpaid() {
        start();
        activity.playPackBuyButton.performClick();
        // The click sets the flag at once, and it is cleared only when the flow reports its
        // result.
        assertTrue(activity.billingManager.purchaseFlowPending);
        until(() -> !activity.billingManager.purchaseFlowPending);
        shadowOf(Looper.getMainLooper()).idle();
        // The flow launched (a failed launch would show its error) and ended unpaid: code 1 is silent.
        assertTrue(activity.playPackBuyButton.isEnabled());
        assertNull(activity.billingErrorDialog);
    }

    @Test
    public void paidPurchaseAddsThePackOnce() throws Exception {
        // A new address each run gives an account with no earlier purchases, so the balance before
        // is known. This token, not the shared buyer's, is used for the dashboard checks.
        String token = TestHost.signIn("payer" + System.nanoTime() + "@example.com");
        BackendServer backend = TestHost.backend();
        List<String> paidTokens = new ArrayList<>();
        // paid records the token and marks it paid on the backend, and consumed asks the backend.
        // Without this hook the flow ends unpaid, as in buyLaunchesTheFlowWhichEndsUnpaid.
        BillingClient.testPaidPurchases = new BillingClient.PaidPurchases() {
            @Override
            public void paid(String productId, String purchaseToken) {
                paidTokens.add(purchaseToken);
                backend.playPaid(productId, purchaseToken);
            }

            @Override
            public boolean consumed(String purchaseToken) {
                return backend.playConsumed(purchaseToken);
            }
        };
        long before = remainingBytes(token);
        start();
        until(() -> activity.usageRemaining.getText().length() > 0);
        assertEquals("953.7 MB", activity.usageRemaining.getText().toString());
        activity.findViewById(R.id.receipt_paid_card).performClick();
        activity.playPackBuyButton.performClick();
        until(() -> activity.getString(R.string.play_pack_success).equals(SignInTest.snackbarText(activity)));
        // Units are 1024-based: 953.7 MB is about 1,000,000,000 bytes, and adding the
        // 2,000,000,000-byte pack gives 3,000,000,000 / 1024³ ≈ 2.79 GB.
        until(() -> activity.usageRemaining.getText().toString().equals("2.79 GB"));
        assertEquals("0 B of 2.79 GB used", activity.usageDetail.getText().toString());
        assertNull(activity.billingErrorDialog);

        // The same token again is already handled: confirmed and consumed, with nothing more credited.
        JSONObject again = AppUtils.request("POST", "/api/mobile/billing/google-play", token,
                new JSONObject().put("productId", PRODUCT_ID).put("purchaseToken", paidTokens.get(0)));
        assertTrue(again.getBoolean("ok") && again.getBoolean("consumed"));
        // The balance rose by exactly one pack, so neither the app's confirmation nor the repeat
        // credited twice.
        assertEquals(before + 2_000_000_000L, remainingBytes(token));
    }

    private static long remainingBytes(String token) {
        return AppUtils.request("GET", "/api/mobile/dashboard", token, null).optJSONObject("usage").optLong("remainingBytes");
    }

    @Test
    public void refusedConfirmationShowsBillingError() throws Exception {
        start();
        deliver("token-refused", 0);
        // This is read right after deliver, before any idling, so it shows the label set while the
        // confirmation request is in flight.
        assertEquals(activity.getString(R.string.play_pack_processing), activity.playPackBuyButton.getText().toString());
        assertEquals("Server verification failed (code 400): Unknown purchase token.", dialogText());
        assertTrue(activity.playPackBuyButton.isEnabled());
        // A 400 is reported once and leaves no scheduled retry behind.
        assertTrue(activity.purchaseChecks.isEmpty());
    }

    @Test
    public void unauthorizedConfirmationSignsOut() throws Exception {
        start();
        // The server rejects this token with 401, and the app then opens LoginActivity instead of
        // showing a billing dialog.
        activity.authToken = "expired-token";
        deliver("token-401", 0);
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(activity.billingErrorDialog);
    }

    @Test
    public void networkFailureIsRetriedAfter15Seconds() throws Exception {
        start();
        String api = System.getProperty("lanbox.api");
        // With the API pointed at port 1 on loopback, the request fails at the network level with
        // no HTTP status. The finally block restores the address so the scheduled retry and later
        // tests reach the server.
        System.setProperty("lanbox.api", "http://127.0.0.1:1");
        try {
            deliver("token-offline", 0);
            until(() -> activity.purchaseChecks.containsKey("token-offline"));
        } finally {
            System.setProperty("lanbox.api", api);
        }
        // A first, non-silent failure that can be retried is reported and retried.
        assertTrue(dialogText().startsWith("Server verification failed (code -1)"));
        assertEquals(1, activity.purchaseCheckAttempts.get("token-offline"));
        // The retry is due at 15 s: at 14 s the check is still pending, and one second later
        // PurchaseRetryRunnable removes the token from purchaseChecks and sends it again silently.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertTrue(activity.purchaseChecks.containsKey("token-offline"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.purchaseChecks.containsKey("token-offline"));
    }

    @Test
    public void retryableStatusesBackOffFourTimesThenReport() {
        start();
        for (int attempt = 1; attempt <= 4; attempt++) {
            // Attempt 1 uses 425 and attempts 2 to 4 use 503. Each only raises the attempt count,
            // with no dialog.
            new PurchaseResultTask(activity, true, false, new HttpStatusException("Busy.", attempt == 1 ? 425 : 503), "token-busy", false, true, PRODUCT_ID).run();
            assertEquals(attempt, activity.purchaseCheckAttempts.get("token-busy"));
            assertNull(activity.billingErrorDialog);
        }
        // The fifth failure, a 429, exceeds the four backoffs and is reported instead.
        new PurchaseResultTask(activity, true, false, new HttpStatusException("Busy.", 429), "token-busy", false, true, PRODUCT_ID).run();
        assertEquals("Server verification failed (code 429): Busy.", dialogText());
        // Both maps are cleared after the report, so no further retry remains.
        assertTrue(activity.purchaseChecks.isEmpty() && activity.purchaseCheckAttempts.isEmpty());
    }

    @Test
    public void pendingAndPurchasedTokensAreHandledOncePerState() throws Exception {
        start();
        deliver("token-pending", 4);
        // The same pending token twice leaves a single entry.
        deliver("token-pending", 4);
        assertEquals(1, activity.billingManager.pendingPurchaseTokens.size());
        assertTrue(activity.billingManager.purchasedTokens.isEmpty());
        // State 0 for the same token moves it from pending to purchased.
        deliver("token-pending", 0);
        assertTrue(activity.billingManager.pendingPurchaseTokens.isEmpty());
        assertTrue(activity.billingManager.purchasedTokens.contains("token-pending"));
    }

    @Test
    public void offerWithoutOfferIdIsPreferred() {
        // Three offers of one product. The expected $1.99 matches the last entry, whose offer-id
        // field is empty, and not the intro entry of the same plan.
        System.setProperty("lanbox.stub.billingCatalog", PRODUCT_ID + ":buy-1gb::990000:USD," + PRODUCT_ID + ":buy-2gb:intro:490000:USD,"
                + PRODUCT_ID + ":buy-2gb::1990000:USD");
        start();
        assertEquals("$1.99", activity.playPackPrice.getText().toString());
    }
}
