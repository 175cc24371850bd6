package com.gardatia.lanbox;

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

    public MainActivityCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onError(Exception error) {
        MainActivity self = this.activity;
        switch (this.kind) {
            case 1: {
                // On a lobby failure the list is cleared and an "unavailable" notice is shown.
                // Only a 401 also goes through handleError.
                self.lobbyList.removeAllViews();
                self.lobbyEmpty.setVisibility(View.VISIBLE);
                self.lobbyEmpty.setText(R.string.lan_lobby_unavailable);
                boolean unauthorized = error instanceof HttpStatusException
                        && ((HttpStatusException) error).statusCode == 401;
                if (unauthorized) {
                    self.handleError(error);
                }
                break;
            }
            case 3: {
                int i = MainActivity.DEFAULT_REQUEST_CODE;
                android.util.Log.d("MainActivity", "Announcement unavailable.", error);
                // A pending refresh is removed before reposting, so at most one stays queued.
                // Retries every 30 s happen only while the screen is resumed.
                self.handler.removeCallbacks(self.statusPoll);
                if (self.resumed) {
                    self.handler.postDelayed(self.statusPoll, 30000L);
                }
                break;
            }
            case 5: {
                int i2 = MainActivity.DEFAULT_REQUEST_CODE;
                android.util.Log.w("MainActivity", "Unable to refresh LAN relay nodes.", error);
                // nodes is left as it was, and the status is redrawn from the last known
                // list.
                self.refreshNodeStatus();
                break;
            }
            default: {
                int i3 = MainActivity.DEFAULT_REQUEST_CODE;
                self.handleError(error);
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
        MainActivity self = this.activity;
        switch (this.kind) {
            case 0: {
                JSONObject response = (JSONObject) o;
                int i = MainActivity.DEFAULT_REQUEST_CODE;
                JSONArray rooms = response.optJSONArray("rooms");
                // A missing "rooms" array counts as empty, which shows the empty-lobby text.
                JSONArray rooms2 = rooms == null ? new JSONArray() : rooms;
                self.lobbyList.removeAllViews();
                self.lobbyEmpty.setText(R.string.lan_lobby_empty);
                int i2 = rooms2.length() == 0 ? View.VISIBLE : View.GONE;
                self.lobbyEmpty.setVisibility(i2);
                int i3 = 0;
                while (i3 < rooms2.length()) {
                    JSONObject room = rooms2.optJSONObject(i3);
                    // Entries that are not JSON objects are skipped.
                    if (room != null) {
                        ViewGroup container = self.lobbyList;
                        String roomCode = room.optString("roomCode");
                        int pc = room.optInt("peerCount");
                        // Capacity defaults to 16 when absent, and a room counts as full once
                        // peerCount reaches it.
                        boolean full = pc >= room.optInt("capacity", 16);
                        // A room is marked current only while lanActive is set and its code matches.
                        boolean current = self.lanActive && roomCode.equals(self.roomCode);
                        MaterialCardView card = new MaterialCardView(self);
                        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
                        cardParams.topMargin = self.dp(12);
                        card.setLayoutParams(cardParams);
                        card.setRadius(self.dp(9));
                        card.setCardElevation(self.dp(2));
                        card.setStrokeWidth(self.dp(1));
                        card.setStrokeColor(self.getColor(current ? R.color.success : R.color.line));
                        card.setCardBackgroundColor(self.getColor(R.color.panel));
                        LinearLayout row = new LinearLayout(self);
                        row.setGravity(Gravity.CENTER_VERTICAL);
                        row.setPadding(self.dp(16), self.dp(14), self.dp(12), self.dp(14));
                        LinearLayout info = new LinearLayout(self);
                        info.setOrientation(LinearLayout.VERTICAL);
                        TextView codeLabel = self.createLabel(21, roomCode, true);
                        codeLabel.setLetterSpacing(0.16f);
                        info.addView(codeLabel);
                        TextView detail = self.createLabel(11,
                                self.getString(R.string.lan_lobby_players, pc), false);
                        // A non-empty node name replaces the plain player count with a text
                        // combining the count and the node.
                        String nodeName = room.optString("nodeName", "");
                        if (!nodeName.isEmpty()) {
                            String playersText = self.getString(R.string.lan_lobby_players, pc);
                            detail.setText(self.getString(R.string.lan_lobby_region, playersText, nodeName));
                        }
                        detail.setTextColor(self.getColor(R.color.muted));
                        detail.setPadding(0, self.dp(4), 0, 0);
                        info.addView(detail);
                        row.addView(info, new LinearLayout.LayoutParams(0, -2, 1f));
                        com.google.android.material.button.MaterialButton joinBtn =
                                new com.google.android.material.button.MaterialButton(self);
                        int label = current ? R.string.lan_lobby_current
                                : full ? R.string.lan_lobby_full : R.string.lan_lobby_join;
                        joinBtn.setText(label);
                        joinBtn.setTextSize(11f);
                        joinBtn.setAllCaps(false);
                        joinBtn.setLetterSpacing(0f);
                        joinBtn.setCornerRadius(self.dp(18));
                        joinBtn.setMinWidth(0);
                        // Join is disabled while in any room, while connecting, or when the room
                        // is full. The colours read isEnabled afterwards, so they follow this
                        // state.
                        joinBtn.setEnabled(!self.lanActive && !self.lanStarting && !full);
                        joinBtn.setBackgroundTintList(ColorStateList.valueOf(self.getColor(
                                joinBtn.isEnabled() ? R.color.accent : R.color.lan_disabled)));
                        joinBtn.setTextColor(self.getColor(
                                joinBtn.isEnabled() ? R.color.on_accent : R.color.lan_disabled_icon));
                        joinBtn.setOnClickListener(new ClickActionListener(1, self, roomCode));
                        row.addView(joinBtn, new LinearLayout.LayoutParams(self.dp(82), self.dp(40)));
                        card.addView(row);
                        container.addView(card);
                    }
                    i3++;
                }
                break;
            }
            case 2: {
                JSONObject response = (JSONObject) o;
                int i = MainActivity.DEFAULT_REQUEST_CODE;
                org.json.JSONObject announcement = response.optJSONObject("announcement");
                String content = announcement == null ? "" : announcement.optString("content").trim();
                // The time is recorded on every success, even when there is no content, and this
                // path does not reschedule the refresh.
                self.announcementCheckedAt = System.currentTimeMillis();
                self.handler.removeCallbacks(self.statusPoll);
                View bar = self.findViewById(R.id.announcement_bar);
                TextView text = self.findViewById(R.id.announcement_text);
                // Blank content hides the bar and clears any old text.
                if (content.trim().isEmpty()) {
                    text.setText("");
                    bar.setVisibility(View.GONE);
                } else {
                    text.setText(content.trim());
                    // Linkify makes the URLs tappable, LinkMovementMethod is needed for taps to
                    // reach the links, and the transparent highlight hides the press colour.
                    android.text.util.Linkify.addLinks(text, android.text.util.Linkify.WEB_URLS);
                    text.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
                    text.setHighlightColor(Color.TRANSPARENT);
                    bar.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 4: {
                JSONObject response = (JSONObject) o;
                int i = MainActivity.DEFAULT_REQUEST_CODE;
                JSONArray nodes = response.optJSONArray("nodes");
                // A missing "nodes" array is stored as an empty list.
                JSONArray nodes2 = nodes == null ? new JSONArray() : nodes;
                self.nodes = nodes2;
                // If the selected node is not in the new list, the first object entry not flagged
                // full is chosen. If none qualifies, nodeId keeps its old value.
                if (!MainActivity.containsNode(nodes2, self.nodeId)) {
                    int i2 = 0;
                    while (true) {
                        if (i2 < nodes2.length()) {
                            JSONObject node = nodes2.optJSONObject(i2);
                            if (node == null || node.optBoolean("full", false)) {
                                i2++;
                            } else {
                                self.nodeId = node.optString("id");
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
                self.refreshNodeStatus();
                self.scheduleNodeProbe();
                // Latencies are probed for the list just stored.
                self.requests.request("node-latencies",
                        new RelayProbeTask(self, nodes2),
                        new NodeLatencyCallback(self, 0, nodes2),
                        new MainActivityCallback(self, 5), null);
                break;
            }
            default: {
                JSONObject response = (JSONObject) o;
                self.loading.setVisibility(View.GONE);
                JSONObject user = response.optJSONObject("user");
                if (user != null) {
                    String str = user.optString("email");
                    ((TextView) self.findViewById(R.id.account_name)).setText(str);
                    BillingManager billing = self.billingManager;
                    if (billing != null) {
                        String accountId = user.optString("billingAccountId");
                        // True only when billing had no account id before and the response
                        // supplies one. Only that case triggers a purchase refresh.
                        boolean accountAssigned = billing.obfuscatedAccountId.isEmpty()
                                && accountId != null && !accountId.isEmpty();
                        billing.obfuscatedAccountId = accountId != null ? accountId : "";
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
                    // Percent used, capped at 100. Example: 750 of 1000 bytes gives 75, and a
                    // limit of 0 or less gives 0 so there is no division by zero.
                    int percent = limitBytes > 0
                            ? (int) Math.min(100L, totalBytes * 100L / limitBytes) : 0;
                    self.usageRemaining.setText(MainActivity.formatBytes(remainingBytes));
                    self.usageProgress.setProgress(percent);
                    BidiFormatter numFmt = BidiFormatter.getInstance(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                            == View.LAYOUT_DIRECTION_RTL
                            );
                    String usageStr = numFmt.unicodeWrap(MainActivity.formatBytes(totalBytes));
                    String limitStr = numFmt.unicodeWrap(MainActivity.formatBytes(limitBytes));
                    self.usageDetail.setText(self.getString(R.string.usage_detail, usageStr, limitStr));
                    int barColor = usage.optBoolean("exceeded") ? R.color.danger : R.color.foreground;
                    self.usageProgress.setProgressTintList(
                            ColorStateList.valueOf(self.getColor(barColor)));
                }
                // The referral is overwritten with null when the response has none.
                self.dashboard = response.optJSONObject("referral");
                break;
            }
        }
    }

    @Override
    public void onActivityResult(Object o) {
        MainActivity self = this.activity;
        switch (this.kind) {
            case 9: {
                ActivityResult result = (ActivityResult) o;
                AppUpdateController controller = self.updateChecker;
                if (controller != null) {
                    int resultCode = result.getResultCode();
                    // -1 is Activity.RESULT_OK, and the second argument says whether the result
                    // was OK.
                    controller.onActivityResult(resultCode, resultCode == -1);
                }
                break;
            }
            case 11: {
                ActivityResult result = (ActivityResult) o;
                int i = MainActivity.DEFAULT_REQUEST_CODE;
                // The returned result is ignored. The permission is read again from the system
                // after the user comes back.
                boolean granted = NotificationManagerCompat.from(self).areNotificationsEnabled();
                self.refreshPrerequisites();
                if (!granted) {
                    AppUtils.showSnackbar(self, self.getString(R.string.notification_permission_required), 0);
                }
                break;
            }
            case 12: {
                // o must be a non-null Boolean, because unboxing null throws.
                Boolean granted = (Boolean) o;
                int i = MainActivity.DEFAULT_REQUEST_CODE;
                Log.i("MainActivity", "Notification permission granted=" + granted);
                self.refreshPrerequisites();
                if (!granted.booleanValue()) {
                    self.showNotificationPermissionDialog();
                }
                break;
            }
            default: {
                ActivityResult result = (ActivityResult) o;
                int i = MainActivity.DEFAULT_REQUEST_CODE;
                // The result code is ignored, and overlay permission is checked directly.
                boolean granted = Settings.canDrawOverlays(self);
                self.refreshPrerequisites();
                if (!granted) {
                    AppUtils.showSnackbar(self, self.getString(R.string.overlay_permission_required), 0);
                }
                break;
            }
        }
    }
}
