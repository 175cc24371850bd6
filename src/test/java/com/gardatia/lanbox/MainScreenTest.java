/*
 * Exercises MainActivity's screen features end to end against a backend reached through AppUtils
 * and TestHost. open signs in a fresh account, applies any device setup before the activity is
 * built, and waits for the first dashboard and nodes requests to finish. until then pumps the main
 * looper while background requests complete. findText locates views by their text so the tests can
 * click dynamically built rows, popups and menus. Several tests point the lanbox.api property at a
 * closed port to force failures and then restore it.
 */
package com.gardatia.lanbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's jobs, each through MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Account and token of the most recent open call, used to ask the backend directly for values
     * the screen should show.
     */
    private String email;
    private String token;

    private MainActivity open() throws Exception {
        return open(() -> { });
    }

    private MainActivity open(Runnable deviceChange) throws Exception {
        // System.nanoTime makes each address unique, so every test starts from a new account.
        email = "main" + System.nanoTime() + "@example.com";
        token = TestHost.signIn(email);
        // Runs before the activity is built, so device settings changed here are already in place
        // when the activity first checks them.
        deviceChange.run();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> !activity.requests.isInFlight("dashboard") && !activity.requests.isInFlight("nodes"));
        return activity;
    }

    /**
     * Polls for up to 10 seconds, running queued main-looper work each pass and sleeping 10 ms so
     * background request threads can make progress, and fails the test on timeout.
     */
    static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(10);
        }
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void requestRunnerDeliversOncePerTagOnTheUiThreadThenFinally() throws Exception {
        MainActivity activity = open();
        List<String> seen = new ArrayList<>();
        CountDownLatch gate = new CountDownLatch(1);
        // The first "t" request blocks on the gate. Its callable reports whether it ran on a
        // thread with no looper, and its success callback reports whether it runs on the main
        // looper.
        activity.requests.request("t", () -> { gate.await(); return Looper.myLooper() == null; },
                value -> seen.add("ok off-main=" + value + " on-main=" + (Looper.myLooper() == Looper.getMainLooper())),
                error -> seen.add("error"), () -> seen.add("finally"));
        // A second request under the same tag while the first is in flight is dropped: "again"
        // never appears in seen.
        activity.requests.request("t", () -> "again", value -> seen.add("again"), error -> seen.add("error"), null);
        assertTrue(activity.requests.isInFlight("t"));
        gate.countDown();
        until(() -> !activity.requests.isInFlight("t"));
        activity.requests.request("u", () -> { throw new IllegalStateException("x"); },
                value -> seen.add("ok"), error -> seen.add("error " + error.getMessage()), null);
        until(() -> !activity.requests.isInFlight("u"));
        // Order shows success comes before finally, and a thrown exception reaches the error
        // callback with its message.
        assertEquals(List.of("ok off-main=true on-main=true", "finally", "error x"), seen);
    }

    @Test
    public void trafficPageShowsAccountAndUsageAndRefreshesEveryFiveSeconds() throws Exception {
        MainActivity activity = open();
        activity.findViewById(R.id.tab_traffic).performClick();
        until(() -> !activity.requests.isInFlight("dashboard"));
        // Asks the backend directly for usage so the screen's figures can be checked with the same
        // formatBytes.
        JSONObject usage = AppUtils.request("GET", "/api/mobile/dashboard", token, null).getJSONObject("usage");
        assertEquals(email, text(activity, R.id.account_name));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(MainActivity.formatBytes(usage.getLong("remainingBytes")), text(activity, R.id.usage_remaining));
        assertTrue(text(activity, R.id.usage_detail).contains(MainActivity.formatBytes(usage.getLong("limitBytes"))));
        assertTrue(activity.handler.hasCallbacks(activity.dashboardRefresh));
    }

    @Test
    public void rejectedTokenIsDroppedAndLoginOpens() throws Exception {
        MainActivity activity = open();
        // An invalid token makes the next dashboard load fail as unauthorized; the activity must
        // finish, forget the stored token and open login.
        activity.authToken = "revoked";
        activity.loadDashboard(false);
        until(activity::isFinishing);
        assertFalse(activity.getSharedPreferences("lanbox_secure", Context.MODE_PRIVATE).contains("token"));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void announcementBarShowsLinksHidesWhenBlankAndRetriesAfterFailure() throws Exception {
        // The announcement text comes from this system property; the cleanup in finally stops it
        // leaking into other tests.
        System.setProperty("lanbox.stub.announcement", "Maintenance tonight: https://status.example/now");
        try {
            MainActivity activity = open();
            View bar = activity.findViewById(R.id.announcement_bar);
            until(() -> bar.getVisibility() == View.VISIBLE);
            TextView text = activity.findViewById(R.id.announcement_text);
            // The URL inside the text becomes exactly one clickable link span.
            assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);
            System.setProperty("lanbox.stub.announcement", " ");
            activity.loadAnnouncement(true);
            // With a blank announcement, this call leaves no announcement request in flight.
            assertFalse(activity.requests.isInFlight("announcement"));
            String api = System.getProperty("lanbox.api");
            // Nothing listens on port 1, so this load fails, and the bar must keep its earlier
            // content.
            System.setProperty("lanbox.api", "http://127.0.0.1:1");
            activity.loadAnnouncement(false);
            until(() -> !activity.requests.isInFlight("announcement"));
            System.setProperty("lanbox.api", api);
            assertEquals(View.VISIBLE, bar.getVisibility());
            // Thirty seconds later a retry runs, finds the blank announcement, and hides the bar.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            until(() -> bar.getVisibility() == View.GONE);
        } finally {
            System.clearProperty("lanbox.stub.announcement");
        }
    }

    @Test
    public void tabsSwitchPagesAndPolling() throws Exception {
        MainActivity activity = open();
        ViewFlipper pages = activity.findViewById(R.id.page_container);
        // Child indices: traffic 0, LAN link 1, lobby 2. The screen opens on 1.
        assertEquals(1, pages.getDisplayedChild());
        activity.findViewById(R.id.tab_lobby).performClick();
        assertEquals(2, pages.getDisplayedChild());
        until(() -> !activity.requests.isInFlight("lobby"));
        assertTrue(activity.handler.hasCallbacks(activity.lobbyRefresh));
        // Only the visible page's refresh is scheduled: the lobby page polls the lobby and stops
        // node polling.
        assertFalse(activity.handler.hasCallbacks(activity.nodesRefresh));
        activity.findViewById(R.id.tab_traffic).performClick();
        assertEquals(0, pages.getDisplayedChild());
        activity.findViewById(R.id.tab_lan_link).performClick();
        assertEquals(1, pages.getDisplayedChild());
        assertTrue(activity.handler.hasCallbacks(activity.nodesRefresh));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lan_prerequisite_drawer).getVisibility());
    }

    @Test
    public void lobbyListsPublicRoomsAndJoinButtonStartsJoining() throws Exception {
        // A second account opens a host room; it is not public yet, so the lobby starts empty.
        String host = TestHost.signIn("host" + System.nanoTime() + "@example.com");
        String code = AppUtils.request("POST", "/api/mobile/lan/rooms/local/ticket", host,
                new JSONObject().put("deviceId", "host-device").put("role", "host")).getString("roomCode");
        MainActivity activity = open();
        activity.findViewById(R.id.tab_lobby).performClick();
        until(() -> !activity.requests.isInFlight("lobby"));
        assertEquals("No public rooms right now.", text(activity, R.id.lobby_empty));
        String api = System.getProperty("lanbox.api");
        // Pointing the API at a closed port makes the lobby load fail and show its error text
        // instead of the empty text.
        System.setProperty("lanbox.api", "http://127.0.0.1:1");
        activity.requestLobby(false);
        until(() -> !activity.requests.isInFlight("lobby"));
        System.setProperty("lanbox.api", api);
        assertEquals("The lobby is unavailable right now.", text(activity, R.id.lobby_empty));
        AppUtils.request("POST", "/api/mobile/lan/lobby", host, new JSONObject().put("roomCode", code).put("public", true));
        // Reads the pull-to-refresh listener from the layout's private field so a pull can be
        // fired without a touch gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(activity.lobbyRefreshLayout, "mListener");
        pull.onRefresh();
        until(() -> !activity.requests.isInFlight("lobby") && activity.lobbyList.getChildCount() > 0);
        assertEquals(View.GONE, activity.lobbyEmpty.getVisibility());
        View card = findText(activity.lobbyList, code);
        // The card's grandparent is the whole row, and child 1 of that row is the join button.
        ViewGroup row = (ViewGroup) card.getParent().getParent();
        shadowOf(activity).clearStartedServices();
        // Clicking join fills in the code, switches to joining, shows the LAN link page and starts
        // the proxy service for that room.
        row.getChildAt(1).performClick();
        assertEquals(code, activity.roomCodeInput.getText().toString());
        assertEquals("join", activity.role);
        assertEquals(1, activity.currentPage);
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals("com.gardatia.lanbox.LAN_PROXY_START", start.getAction());
        assertEquals(code, start.getStringExtra("lan_room_code"));
    }

    /**
     * Depth-first search returning the first TextView whose whole text equals text, or null if
     * none does.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void inviteButtonShowsTheReferralCodeAndCopiesIt() throws Exception {
        MainActivity activity = open();
        String code = AppUtils.request("GET", "/api/mobile/dashboard", token, null).getJSONObject("referral").getString("code");
        // With no dashboard loaded, the first click loads it instead of showing the popup; the
        // second click, after loading, shows it.
        activity.dashboard = null;
        activity.findViewById(R.id.btn_invite).performClick();
        assertTrue(activity.requests.isInFlight("dashboard"));
        until(() -> activity.dashboard != null);
        activity.findViewById(R.id.btn_invite).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Tapping the code copies it to the clipboard and closes the popup.
        findText(popup.getContentView(), code).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void relayNodeIsChosenProbedAndPickedFromTheMenu() throws Exception {
        MainActivity activity = open();
        // Once both nodes are probed, the one with the lowest latency is chosen and shown.
        until(() -> activity.nodeLatencies.size() == 2
                && text(activity, R.id.lan_node_menu).startsWith(activity.nodeName(activity.nodeId) + " \u00b7 "));
        int local = (Integer) activity.nodeLatencies.get("local");
        int second = (Integer) activity.nodeLatencies.get("local-2");
        assertTrue(local >= 1 && second >= 1);
        // The lower latency wins; on a tie the test expects "local".
        String chosen = second < local ? "local-2" : "local";
        assertEquals(chosen, activity.nodeId);
        activity.findViewById(R.id.lan_node_menu).performClick();
        View row = (View) findText(activity.nodeMenuList, "\u2713  " + activity.nodeName(chosen)).getParent();
        // Picking the already chosen node saves it as relay_node, marks the choice as restored and
        // closes the menu.
        row.performClick();
        assertEquals(chosen, activity.getSharedPreferences("lanbox", Context.MODE_PRIVATE).getString("relay_node", ""));
        assertTrue(activity.nodeRestored);
        assertEquals(null, activity.nodeMenuWindow);
    }

    @Test
    public void prerequisitesDrawerOpensOnceTogglesAndOffersEachFix() throws Exception {
        // Overlay permission is denied before the activity is built, so one of four requirements
        // fails from the start.
        MainActivity activity = open(() -> ShadowSettings.setCanDrawOverlays(false));
        assertEquals("Requirements 3/4", text(activity, R.id.lan_prerequisite_summary));
        assertTrue(activity.prerequisitesExpanded);
        View handle = activity.findViewById(R.id.lan_prerequisite_handle);
        handle.performClick();
        assertFalse(activity.prerequisitesExpanded);
        long now = SystemClock.uptimeMillis();
        // An upward drag on the handle, from y 300 down to y 10, opens the drawer again.
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(activity.prerequisitesExpanded);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.mojang.minecraftpe");
        // Minecraft is uninstalled and a Wi-Fi loss is reported, which makes the screen check its
        // requirements again: 2/4.
        activity.wifiCallback.onLost(null);
        until(() -> text(activity, R.id.lan_prerequisite_summary).equals("Requirements 2/4"));
        activity.findViewById(R.id.lan_prerequisite_minecraft_status).performClick();
        assertEquals("market://details?id=com.mojang.minecraftpe", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.lan_prerequisite_overlay_status).performClick();
        Intent overlay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", overlay.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // Any result from the overlay settings screen, even a cancel, leads to a new check, which
        // now counts 3/4.
        shadowOf(activity).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        assertEquals("Requirements 3/4", text(activity, R.id.lan_prerequisite_summary));
        activity.setPrerequisitesExpanded(false);
        shadowOf(activity).clearStartedServices();
        // Starting as host with a requirement unmet opens the drawer and starts no service.
        activity.findViewById(R.id.lan_role_host).performClick();
        assertTrue(activity.prerequisitesExpanded);
        assertEquals(null, shadowOf(activity).getNextStartedService());
    }

    @Test
    public void rulesUsageNodesRoomCodeAndSummary() throws Exception {
        MainActivity activity = open();
        assertEquals("1023 B", MainActivity.formatBytes(1023));
        // 1536 / 1024 = 1.5, shown with one decimal; gigabytes get two.
        assertEquals("1.5 KB", MainActivity.formatBytes(1536));
        assertEquals("1.00 GB", MainActivity.formatBytes(1073741824L));
        new MainActivityCallback(activity, 7).accept(new JSONObject(
                "{\"usage\":{\"totalBytes\":750,\"limitBytes\":1000,\"remainingBytes\":250}}"));
        assertEquals(75, activity.usageProgress.getProgress());
        assertEquals("250 B", text(activity, R.id.usage_remaining));
        // A limit of 0 gives progress 0.
        new MainActivityCallback(activity, 7).accept(new JSONObject("{\"usage\":{\"totalBytes\":5,\"limitBytes\":0}}"));
        assertEquals(0, activity.usageProgress.getProgress());

        JSONArray nodes = new JSONArray("[{\"id\":\"a\",\"full\":true},{\"id\":\"b\"},{\"id\":\"c\"}]");
        assertTrue(MainActivity.containsNode(nodes, "a"));
        assertFalse(MainActivity.isNodeAvailable(nodes, "a"));
        activity.nodeId = "gone";
        // The saved node "gone" is not listed, so the first node that is present and not full,
        // "b", replaces it ("a" is full).
        new MainActivityCallback(activity, 4).accept(new JSONObject().put("nodes", nodes));
        assertEquals("b", activity.nodeId);
        activity.nodeRestored = false;
        // Without a restored choice, the lowest measured latency wins: "c" at 12 ms over "b" at
        // 40.
        new NodeLatencyCallback(activity, 0, nodes).accept(java.util.Map.of("b", 40, "c", 12));
        assertEquals("c", activity.nodeId);
        activity.nodeRestored = true;
        activity.nodeId = "b";
        // With a restored choice, latencies do not override it.
        new NodeLatencyCallback(activity, 0, nodes).accept(java.util.Map.of("b", 40, "c", 12));
        assertEquals("b", activity.nodeId);
        activity.findViewById(R.id.lan_node_menu).performClick();
        View fullRow = (View) findText(activity.nodeMenuList, "a").getParent();
        assertFalse(fullRow.isEnabled());
        // A full node's row cannot be picked and is drawn at 48 percent opacity.
        assertEquals(0.48f, fullRow.getAlpha(), 0.001f);

        activity.roomCodeInput.setText("042137");
        assertEquals("042137", activity.readRoomCode());
        activity.roomCodeInput.setText("12 456");
        // Exactly six digits are accepted, leading zero included; anything else reads as an empty
        // code.
        assertEquals("", activity.readRoomCode());

        activity.showPrerequisites(true, false, true, false);
        assertEquals("Requirements 2/4", text(activity, R.id.lan_prerequisite_summary));
    }
}
