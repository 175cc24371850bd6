/*
 * Checks MainActivity's rewarded-ad flow through its AdManager: loading and showing an ad, the
 * answer when no ad is ready, the privacy options link, the end of reward polling, and the refusal
 * of a server ad unit that does not match the app's. open signs in a fresh account and fully sets
 * up the activity; until pumps the main looper while background work runs. Some tests call
 * AdSessionPoller and RewardTask directly with hand-set AdManager flags instead of waiting for the
 * real flow.
 */
package com.gardatia.lanbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rewarded ads for traffic and the ad privacy options, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest {
    private String token;

    private MainActivity open() throws Exception {
        token = TestHost.signIn("viewer" + System.nanoTime() + "@example.com");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Tries up to 1000 times with 10 ms sleeps, pumping the main looper each time, then asserts
     * the condition, so a timeout fails with an assertion.
     */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void watchShowsTheAdAndTheVerifiedRewardRefreshesTheDashboard() throws Exception {
        MainActivity activity = open();
        AdManager ads = activity.rewardAdManager;
        // Waits for both a loaded ad and the first usage figure, so the later change in usage can
        // be seen.
        until(() -> ads.rewardedAd != null && activity.usageRemaining.getText().length() > 0);
        String before = activity.usageRemaining.getText().toString();
        activity.rewardWatchButton.performClick();
        until(() -> activity.getString(R.string.ad_reward_received).equals(ShadowToast.getTextOfLatestToast()));
        until(() -> !before.equals(activity.usageRemaining.getText().toString()));
        // After the reward is confirmed, the manager's initialized flag is cleared again.
        assertFalse(ads.initialized);
    }

    @Test
    public void watchBeforeAnAdIsReadySaysSo() throws Exception {
        TestHost.signIn("early" + System.nanoTime() + "@example.com");
        // Only create is run, not setup, and no ad has loaded yet when the button is clicked.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertNull(activity.rewardAdManager.rewardedAd);
        activity.rewardWatchButton.performClick();
        assertEquals("The video is not ready yet. Please try again shortly.", dialogMessage());
    }

    @Test
    public void privacyOptionsOpenTheFormWhenRequired() throws Exception {
        MainActivity activity = open();
        AdManager ads = activity.rewardAdManager;
        TextView link = ads.adState.noteText;
        // The privacy link turns enabled only once privacy options are available.
        until(link::isEnabled);
        assertEquals(activity.getString(R.string.ad_privacy_options), link.getText().toString());
        link.performClick();
        assertTrue(ads.privacyFormShowing);
        until(() -> !ads.privacyFormShowing);
    }

    @Test
    public void pollingStopsAtItsLimitAndReportsTheRewardAsDelayed() throws Exception {
        MainActivity activity = open();
        AdManager ads = activity.rewardAdManager;
        // Creates a real reward session on the backend; nothing marks it rewarded, so it stays
        // pending.
        String session = AppUtils.request("POST", "/api/mobile/rewards/ad/session", token, new JSONObject())
                .getString("customData");
        // Sets the flag a real ad show would have set, so its reset by the poller can be seen.
        ads.initialized = true;
        // Attempt 29 is the last: a session that is still pending ends the polling.
        new AdSessionPoller(ads, session, 29).run();
        assertEquals(activity.getString(R.string.ad_reward_delayed), ShadowToast.getTextOfLatestToast());
        assertFalse(ads.initialized);
    }

    @Test
    public void aServerAdUnitOtherThanTheAppsIsRefused() throws Exception {
        MainActivity activity = open();
        AdManager ads = activity.rewardAdManager;
        // A local HTTP server answers every path with a session naming an ad unit the app does not
        // use.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"customData\":\"c\",\"userId\":\"u\",\"adUnitId\":\"ca-app-pub-1111111111111111/1111111111\"}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String api = System.getProperty("lanbox.api");
        System.setProperty("lanbox.api", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            // RewardTask acts on the session only when a show was requested.
            ads.showRequested = true;
            new RewardTask(ads, 4).run();
        } finally {
            System.setProperty("lanbox.api", api);
            server.stop(0);
        }
        assertEquals("App and server ad unit IDs do not match.", dialogMessage());
    }
}
