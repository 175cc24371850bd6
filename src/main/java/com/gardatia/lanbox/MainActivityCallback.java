/*
 * Handles the results of MainActivity's background requests and launched activities, with one
 * instance per role chosen by kind. accept turns JSON responses into screen state: lobby room
 * cards (kind 0), the announcement bar (2), the relay node list (4), and account, usage and
 * referral data (any other kind). onError pairs with those requests, onActivityResult handles
 * permission, settings and update results, and onRefresh reloads the lobby on a swipe. Every
 * branch reads and writes MainActivity fields directly, such as nodes, nodeId, handler and the
 * lobby views, so this class keeps no state besides kind and activity.
 */
package com.gardatia.lanbox;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.text.BidiFormatter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dispatches MainActivity responses, errors and activity results by kind.
 */
public final class MainActivityCallback implements ResultCallback, ErrorCallback, SwipeRefreshLayout.OnRefreshListener, ActivityResultCallback {
    /**
     * kind decides which branch runs in onError, accept and onActivityResult. Each instance is created for one kind,
     * and only the method matching that kind is meaningful.
     */
    public final int kind;
    public final MainActivity activity;

    /**
     * Both fields are fixed for the life of the instance, and callers create a fresh instance per
     * use, as accept does for the kind 5 error handler.
     */
    public MainActivityCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onError(Exception error) {
        switch (this.kind) {
            case 1: {
                // On a lobby failure the list is cleared and an "unavailable" notice is shown.
                // Only a 401 also goes through handleError.
                activity.lobbyList.removeAllViews();
                activity.lobbyEmpty.setVisibility(View.VISIBLE);
                activity.lobbyEmpty.setText(R.string.lan_lobby_unavailable);
                // Only an HttpStatusException carries a status code, so any other exception type
                // leaves just the notice on screen.
                boolean unauthorized = error instanceof HttpStatusException
                        && ((HttpStatusException) error).statusCode == 401;
                if (unauthorized) {
                    activity.handleError(error);
                }
                break;
            }
            case 3: {
                android.util.Log.d("MainActivity", "Announcement unavailable.", error);
                // A pending refresh is removed before reposting, so at most one stays queued.
                // Retries every 30 s happen only while the screen is resumed.
                activity.handler.removeCallbacks(activity.announcementRetry);
                if (activity.resumed) {
                    activity.handler.postDelayed(activity.announcementRetry, 30000L);
                }
                break;
            }
            case 5: {
                android.util.Log.w("MainActivity", "Unable to refresh LAN relay nodes.", error);
                // nodes is left as it was, and the status is redrawn from the last known
                // list.
                activity.refreshNodeStatus();
                break;
            }
            // Kinds without their own branch here pass the error straight to handleError.
            default: {
                activity.handleError(error);
                break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull to refresh on the lobby page; the swipe spinner shows the load.
        this.activity.requestLobby(true);
    }

    @Override
    public void accept(Object o) {
        switch (this.kind) {
            case 0: {
                JSONObject response = (JSONObject) o;
                JSONArray rooms = response.optJSONArray("rooms");
                // A missing or non-array rooms field is treated as an empty list, so the empty
                // notice shows instead of a failure.
                JSONArray rooms2 = rooms == null ? new JSONArray() : rooms;
                // Old cards are removed and the notice text is reset to the empty message, which
                // undoes what an earlier lobby error set.
                activity.lobbyList.removeAllViews();
                activity.lobbyEmpty.setText(R.string.lan_lobby_empty);
                int emptyVisibility = rooms2.length() == 0 ? View.VISIBLE : View.GONE;
                activity.lobbyEmpty.setVisibility(emptyVisibility);
                int index = 0;
                while (index < rooms2.length()) {
                    // Entries that are not JSON objects are skipped, but index still advances, so
                    // the loop always ends.
                    JSONObject room = rooms2.optJSONObject(index);
                    if (room != null) {
                        String roomCode = room.optString("roomCode");
                        int peerCount = room.optInt("peerCount");
                        // capacity defaults to 16 when absent, so a room with peerCount 16 and no
                        // capacity counts as full. A missing peerCount reads as 0.
                        boolean full = peerCount >= room.optInt("capacity", 16);
                        // A room is marked current only while lanActive is set and its code matches.
                        boolean current = activity.lanActive && roomCode.equals(activity.roomCode);
                        MaterialCardView card = new MaterialCardView(activity);
                        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        cardParams.topMargin = activity.dp(12);
                        card.setLayoutParams(cardParams);
                        card.setRadius(activity.dp(9));
                        card.setCardElevation(activity.dp(2));
                        card.setStrokeWidth(activity.dp(1));
                        card.setStrokeColor(activity.getColor(current ? R.color.success : R.color.line));
                        card.setCardBackgroundColor(activity.getColor(R.color.panel));
                        LinearLayout row = new LinearLayout(activity);
                        row.setGravity(Gravity.CENTER_VERTICAL);
                        row.setPadding(activity.dp(16), activity.dp(14), activity.dp(12), activity.dp(14));
                        LinearLayout info = new LinearLayout(activity);
                        info.setOrientation(LinearLayout.VERTICAL);
                        TextView codeLabel = activity.createLabel(21, roomCode, true);
                        codeLabel.setLetterSpacing(0.16f);
                        info.addView(codeLabel);
                        // The detail line shows the player count alone. When nodeName is present,
                        // the line is rewritten to embed that text together with the node name.
                        TextView detail = activity.createLabel(11,
                                activity.getString(R.string.lan_lobby_players, peerCount), false);
                        String nodeName = room.optString("nodeName", "");
                        if (!nodeName.isEmpty()) {
                            String playersText = activity.getString(R.string.lan_lobby_players, peerCount);
                            detail.setText(activity.getString(R.string.lan_lobby_region, playersText, nodeName));
                        }
                        detail.setTextColor(activity.getColor(R.color.muted));
                        detail.setPadding(0, activity.dp(4), 0, 0);
                        info.addView(detail);
                        row.addView(info, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                        com.google.android.material.button.MaterialButton joinBtn =
                                new com.google.android.material.button.MaterialButton(activity);
                        // The label is chosen in this order: current, then full, then join. So a
                        // full room the user is already in shows as current.
                        int label = current ? R.string.lan_lobby_current
                                : full ? R.string.lan_lobby_full : R.string.lan_lobby_join;
                        joinBtn.setText(label);
                        joinBtn.setTextSize(11f);
                        joinBtn.setAllCaps(false);
                        joinBtn.setLetterSpacing(0f);
                        joinBtn.setCornerRadius(activity.dp(18));
                        joinBtn.setMinWidth(0);
                        // Joining is offered only while no LAN session is active or starting and
                        // the room has space. The tint and text colours below read isEnabled, so
                        // this line must come before them.
                        joinBtn.setEnabled(!activity.lanActive && !activity.lanStarting && !full);
                        joinBtn.setBackgroundTintList(ColorStateList.valueOf(activity.getColor(
                                joinBtn.isEnabled() ? R.color.accent : R.color.lan_disabled)));
                        joinBtn.setTextColor(activity.getColor(
                                joinBtn.isEnabled() ? R.color.on_accent : R.color.lan_disabled_icon));
                        // Each button carries its own room code to ClickActionListener kind 1.
                        joinBtn.setOnClickListener(new ClickActionListener(1, activity, roomCode));
                        row.addView(joinBtn, new LinearLayout.LayoutParams(activity.dp(82), activity.dp(40)));
                        card.addView(row);
                        activity.lobbyList.addView(card);
                    }
                    index++;
                }
                break;
            }
            case 2: {
                JSONObject response = (JSONObject) o;
                org.json.JSONObject announcement = response.optJSONObject("announcement");
                // A missing announcement object gives empty content, which hides the bar below.
                String content = announcement == null ? "" : announcement.optString("content").trim();
                // Every successful response records the check time and drops any queued retry,
                // whether or not it has content.
                activity.announcementCheckedAt = System.currentTimeMillis();
                activity.handler.removeCallbacks(activity.announcementRetry);
                View bar = activity.findViewById(R.id.announcement_bar);
                TextView text = activity.findViewById(R.id.announcement_text);
                if (content.trim().isEmpty()) {
                    text.setText("");
                    bar.setVisibility(View.GONE);
                } else {
                    text.setText(content.trim());
                    // Web URLs in the text become tappable links. LinkMovementMethod is needed for
                    // taps to reach them, and the transparent highlight keeps a pressed link from
                    // showing a coloured background.
                    android.text.util.Linkify.addLinks(text, android.text.util.Linkify.WEB_URLS);
                    text.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
                    text.setHighlightColor(Color.TRANSPARENT);
                    bar.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 4: {
                JSONObject response = (JSONObject) o;
                JSONArray nodes = response.optJSONArray("nodes");
                // The new list replaces activity.nodes even when it is empty, so later status
                // redraws use it.
                JSONArray nodes2 = nodes == null ? new JSONArray() : nodes;
                activity.nodes = nodes2;
                // If the selected node is not in the new list, the first object entry not flagged
                // full is chosen. If none qualifies, nodeId keeps its old value.
                if (!MainActivity.containsNode(nodes2, activity.nodeId)) {
                    // Example: with [{id a, full true}, a non-object, {id b}] and a stale nodeId,
                    // index skips entries 0 and 1, and nodeId becomes b.
                    int index = 0;
                    while (true) {
                        if (index < nodes2.length()) {
                            JSONObject node = nodes2.optJSONObject(index);
                            if (node == null || node.optBoolean("full", false)) {
                                index++;
                            } else {
                                activity.nodeId = node.optString("id");
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
                // Status is redrawn after nodeId is settled. Then the next list refresh is
                // scheduled and the relays are probed for latency, with results going to
                // NodeLatencyCallback and failures to the kind 5 branch of onError.
                activity.refreshNodeStatus();
                activity.scheduleNodeListRefresh();
                activity.requests.request("node-latencies",
                        new RelayProbeTask(activity, nodes2),
                        new NodeLatencyCallback(activity, 0, nodes2),
                        new MainActivityCallback(activity, 5), null);
                break;
            }
            default: {
                JSONObject response = (JSONObject) o;
                // Handling this response hides the loading indicator, whatever fields the response
                // contains.
                activity.loading.setVisibility(View.GONE);
                JSONObject user = response.optJSONObject("user");
                if (user != null) {
                    String email = user.optString("email");
                    ((TextView) activity.findViewById(R.id.account_name)).setText(email);
                    BillingManager billing = activity.billingManager;
                    if (billing != null) {
                        String accountId = user.optString("billingAccountId");
                        // accountAssigned is true only when the stored id was empty and the
                        // response brings a non-empty one. Only then does purchase recovery run,
                        // and not on every refresh.
                        boolean accountAssigned = billing.obfuscatedAccountId.isEmpty()
                                && accountId != null && !accountId.isEmpty();
                        // The stored id is overwritten on every response, so a response without
                        // billingAccountId clears it.
                        billing.obfuscatedAccountId = accountId != null ? accountId : "";
                        // Once product details are loaded, the current offer is shown again
                        // through the billing host after the id is updated.
                        if (billing.productDetails != null) {
                            billing.host.showOffer(billing.selectedOfferId, billing.selectedOfferTag);
                        }
                        if (accountAssigned) {
                            com.android.billingclient.api.BillingClient client = billing.billingClient;
                            if (client.isReady()) {
                                billing.recoverPurchases();
                            }
                        }
                    }
                }
                JSONObject usage = response.optJSONObject("usage");
                if (usage != null) {
                    long totalBytes = usage.optLong("totalBytes");
                    long limitBytes = usage.optLong("limitBytes");
                    long remainingBytes = usage.optLong("remainingBytes");
                    // Percent used is capped at 100 and is 0 when no limit is set. For example,
                    // 750 of 1000 bytes gives 75, and 1500 of 1000 gives 100.
                    int percent = limitBytes > 0
                            ? (int) Math.min(100L, totalBytes * 100L / limitBytes) : 0;
                    activity.usageRemaining.setText(MainActivity.formatBytes(remainingBytes));
                    activity.usageProgress.setProgress(percent);
                    // The formatter's direction follows the default locale, and wrapping each byte
                    // string keeps its digits and unit in order inside right-to-left text.
                    BidiFormatter bidi = BidiFormatter.getInstance(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                            == View.LAYOUT_DIRECTION_RTL
                            );
                    String usageStr = bidi.unicodeWrap(MainActivity.formatBytes(totalBytes));
                    String limitStr = bidi.unicodeWrap(MainActivity.formatBytes(limitBytes));
                    activity.usageDetail.setText(activity.getString(R.string.usage_detail, usageStr, limitStr));
                    // The bar takes the danger colour only when the server flags the quota as
                    // exceeded, not from the computed percent.
                    int barColor = usage.optBoolean("exceeded") ? R.color.danger : R.color.foreground;
                    activity.usageProgress.setProgressTintList(
                            ColorStateList.valueOf(activity.getColor(barColor)));
                }
                // dashboard is replaced on every response and becomes null when referral is
                // absent.
                activity.dashboard = response.optJSONObject("referral");
                break;
            }
        }
    }

    @Override
    public void onActivityResult(Object o) {
        // The payload depends on the launcher that owns this instance: kind 12 receives a Boolean
        // permission result and kind 9 an ActivityResult. Kind 11 and the default ignore the
        // payload and query system state instead.
        switch (this.kind) {
            case 9: {
                ActivityResult result = (ActivityResult) o;
                if (activity.updateChecker != null) {
                    int resultCode = result.getResultCode();
                    // The second argument says whether the result was OK.
                    activity.updateChecker.onActivityResult(resultCode, resultCode == Activity.RESULT_OK);
                }
                break;
            }
            case 11: {
                // The payload is not used here. Notification state is read from the system, and
                // prerequisites are refreshed in every case before any snackbar.
                boolean granted = NotificationManagerCompat.from(activity).areNotificationsEnabled();
                activity.refreshPrerequisites();
                if (!granted) {
                    AppUtils.showSnackbar(activity, activity.getString(R.string.notification_permission_required), Snackbar.LENGTH_LONG);
                }
                break;
            }
            case 12: {
                Boolean granted = (Boolean) o;
                Log.i("MainActivity", "Notification permission granted=" + granted);
                activity.refreshPrerequisites();
                // A refusal opens the notification permission dialog instead of a snackbar.
                if (!granted.booleanValue()) {
                    activity.showNotificationPermissionDialog();
                }
                break;
            }
            default: {
                // Overlay permission is read from the system rather than from the result payload.
                boolean granted = Settings.canDrawOverlays(activity);
                activity.refreshPrerequisites();
                if (!granted) {
                    AppUtils.showSnackbar(activity, activity.getString(R.string.overlay_permission_required), Snackbar.LENGTH_LONG);
                }
                break;
            }
        }
    }
}
