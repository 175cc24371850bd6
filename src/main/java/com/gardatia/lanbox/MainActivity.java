/*
 * Drives the main screen of the LAN relay client: it checks for a stored token, wires every tab,
 * button and drawer to small listener objects that call back into its public methods, and renders
 * the LAN panel, node menu and prerequisite drawer from session fields such as lanActive,
 * lanStarting, activeRole, roomCode, latency and nodeId. Sessions are started and stopped by
 * sending START and STOP intents to LanProxyService, and a QUERY intent goes out on each resume
 * while a receiver for LAN_PROXY_STATUS is registered between onResume and onPause. Node, lobby,
 * dashboard and announcement data are fetched through RequestRunner under string keys, and the
 * node, lobby and dashboard fetches are skipped while isInFlight reports their key. Background
 * tasks go through a three-thread pool that is recreated on demand, and UI work is posted only
 * while isActive holds.
 */
package com.gardatia.lanbox;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen with three pages: traffic (0), LAN link (1) and lobby (2). Background work is accepted
 * only while isActive() is true. The dashboard, lobby and node-list refreshes and the announcement
 * retry posted on handler are removed again in onPause and onDestroy; pending purchase checks only
 * in onDestroy.
 */
public class MainActivity extends AppCompatActivity {
  public static final int DEFAULT_REQUEST_CODE;
  public PopupWindow nodeMenuWindow;
  public LinearLayout nodeMenuList;
  /**
   * True only between onResume and onPause; it gates billing error dialogs and the five-second
   * node refresh in scheduleNodeListRefresh.
   */
  public boolean resumed;
  /**
   * Set in onDestroy and cleared again in onResume; isActive reads it together with the platform's
   * own finishing, destroyed and configuration-change checks.
   */
  public boolean destroyed;
  /**
   * Both registration flags keep register and unregister calls paired, so onPause and onDestroy
   * only unregister what onResume registered, and a second resume does not register twice.
   */
  public boolean statusReceiverRegistered;
  public boolean wifiCallbackRegistered;
  /**
   * prerequisitesExpanded mirrors the drawer state applied by setPrerequisitesExpanded;
   * prerequisitesInitialized lets showPrerequisites open the drawer automatically at most once.
   */
  public boolean prerequisitesExpanded;
  public boolean prerequisitesInitialized;
  public boolean handleDragging;
  public float handleTouchStartY;
  /**
   * Read from TokenStore in onCreate; requestNodes needs it non-empty and toggleLanService hands
   * it to the service as lan_auth_token.
   */
  public String authToken;
  public JSONObject dashboard;
  public ProgressBar loading;
  public TextView usageRemaining;
  public TextView usageDetail;
  public ProgressBar usageProgress;
  public BillingManager billingManager;
  public AdManager rewardAdManager;
  public MaterialButton rewardWatchButton;
  public MaterialButton playPackBuyButton;
  public TextView playPackPrice;
  public TextView playPackRegionValue;
  public androidx.appcompat.app.AlertDialog billingErrorDialog;
  public AppUpdateController updateChecker;
  public RoomCodeView roomCodeInput;
  public SwipeRefreshLayout lobbyRefreshLayout;
  public LinearLayout lobbyList;
  public TextView lobbyEmpty;
  /**
   * Milliseconds compared against System.currentTimeMillis by loadAnnouncement to limit throttled
   * announcement fetches to one per five minutes.
   */
  public long announcementCheckedAt;
  /**
   * lanActive and lanStarting describe the session; while either is true, node fetching and the
   * node menu button are off and only the running role's button stays enabled.
   */
  public boolean lanActive;
  public boolean lanStarting;
  public boolean proxyReady;
  /**
   * peerCount, hostConnected and proxyReady feed the line states and status text in
   * refreshLanPanel; a host counts its join line as online only when peerCount exceeds 1.
   */
  public int peerCount;
  public boolean hostConnected;
  /**
   * roomPublic and visibilityUpdating only change the display while an active host room with a
   * code is shown.
   */
  public boolean roomPublic;
  public boolean visibilityUpdating;
  /**
   * Set when a valid node id was restored from the lanbox preferences in onCreate.
   */
  public boolean nodeRestored;
  /**
   * Not final because runInBackground replaces it after shutdown or rejection; onDestroy shuts
   * down whichever instance is current at that moment.
   */
  public ExecutorService executor = Executors.newFixedThreadPool(3);
  /**
   * Main-looper handler on which the periodic refreshes, the delayed prerequisite highlight and
   * purchase checks are posted, so they run on the UI thread and can be removed by reference.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());
  public final MainActivityRunnable dashboardRefresh = new MainActivityRunnable(this, 1);
  public final MainActivityRunnable lobbyRefresh = new MainActivityRunnable(this, 2);
  public final MainActivityRunnable announcementRetry = new MainActivityRunnable(this, 3);
  /**
   * Posted with a 5 s delay by showPage, onResume and scheduleNodeListRefresh, each of which
   * removes it first so at most one instance is pending.
   */
  public final NodeListRefresh nodesRefresh = new NodeListRefresh(this);
  /**
   * FIFO of formatted billing error messages waiting for the single billingErrorDialog slot.
   */
  public final ArrayDeque billingErrors = new ArrayDeque<>();
  /**
   * purchaseChecks maps a key to the Runnable posted on handler for it, and purchaseCheckAttempts
   * holds a counter under the same key; cancelPurchaseCheck and onDestroy clear both together.
   */
  public final HashMap purchaseChecks = new HashMap<>();
  public final HashMap purchaseCheckAttempts = new HashMap<>();
  public final ActivityResultLauncher updateLauncher;
  /**
   * Keyed request runner; its tags collection is cleared under the runner's own lock in onDestroy.
   */
  public final RequestRunner requests;
  /**
   * role is the side chosen for the next start, while activeRole is the side of the running
   * session and decides every host-versus-join choice in refreshLanPanel; while activeRole is
   * empty, the panel renders as the join side.
   */
  public String role;
  public String activeRole;
  public String roomCode;
  public String statusReason;
  /**
   * -1 means no latency is known; every latency label stays hidden while the value is negative.
   */
  public int latency;
  /**
   * nodeId is the relay chosen for the next start and activeNodeId the one of the running session;
   * the node button shows activeNodeId only while a session is active and that id is set.
   */
  public String nodeId;
  public String activeNodeId;
  public JSONArray nodes;
  /**
   * Latency per node id; a missing entry shows as still checking in the node menu and a negative
   * one as a dash.
   */
  public final HashMap nodeLatencies;
  /**
   * Starts on the LAN link page, matching the showPage(1) call in onCreate.
   */
  public int currentPage;
  public final ActivityResultLauncher settingsLauncher;
  public final ActivityResultLauncher permissionLauncher;
  public final ActivityResultLauncher overlaySettingsLauncher;
  public final LanStatusReceiver statusReceiver;
  public final WifiNetworkCallback wifiCallback;

  static {
    DEFAULT_REQUEST_CODE = 0;
  }

  /**
   * Result launchers have to be registered before the activity reaches the created state, so all
   * four are registered here during construction rather than in onCreate.
   */
  public MainActivity() {
    ActivityResultContracts.StartIntentSenderForResult updateContract = new ActivityResultContracts.StartIntentSenderForResult();
    updateLauncher = registerForActivityResult(updateContract, new MainActivityCallback(this, 9));
    requests = new RequestRunner(this);
    role = "host";
    activeRole = "";
    roomCode = "";
    statusReason = "";
    latency = -1;
    nodeId = "";
    activeNodeId = "";
    nodes = new JSONArray();
    nodeLatencies = new HashMap<>();
    currentPage = 1;
    ActivityResultContracts.StartActivityForResult settingsContract = new ActivityResultContracts.StartActivityForResult();
    settingsLauncher = registerForActivityResult(settingsContract, new MainActivityCallback(this, 11));
    ActivityResultContracts.RequestPermission permissionContract = new ActivityResultContracts.RequestPermission();
    permissionLauncher = registerForActivityResult(permissionContract, new MainActivityCallback(this, 12));
    ActivityResultContracts.StartActivityForResult overlayContract = new ActivityResultContracts.StartActivityForResult();
    overlaySettingsLauncher = registerForActivityResult(overlayContract, new MainActivityCallback(this, 13));
    statusReceiver = new LanStatusReceiver(this);
    wifiCallback = new WifiNetworkCallback(this);
  }

  /**
   * Picks the largest binary unit the value reaches and formats with a fixed US locale so the
   * decimal separator is always a point; 1536 gives "1.5 KB", 5000000 gives "4.8 MB", 1073741824
   * gives "1.00 GB", and anything under 1024, including negative values, is printed as plain bytes
   * such as "1023 B".
   */
  public static String formatBytes(long bytes) {
    if (bytes >= 1073741824L) {
      return String.format(Locale.US, "%.2f GB", Double.valueOf(bytes / 1.073741824E09));
    }
    if (bytes >= 1048576L) {
      return String.format(Locale.US, "%.1f MB", Double.valueOf(bytes / 1.048576E06));
    }
    if (bytes >= 1024L) {
      return String.format(Locale.US, "%.1f KB", Double.valueOf(bytes / 1024.0));
    }
    return bytes + " B";
  }

  // A node is listed when any entry has its id, full or not.
  public static boolean containsNode(JSONArray nodeList, String id) {
    // Linear scan; entries that are not JSON objects are skipped and an empty list yields false.
    for (int i = 0; i < nodeList.length(); i++) {
      JSONObject node = nodeList.optJSONObject(i);
      if (node != null && id.equals(node.optString("id"))) {
        return true;
      }
    }
    return false;
  }

  // A node is selectable when it is listed and not marked as full.
  public static boolean isNodeAvailable(JSONArray nodeList, String id) {
    for (int i = 0; i < nodeList.length(); i++) {
      JSONObject node = nodeList.optJSONObject(i);
      if (node != null && id.equals(node.optString("id")) && !node.optBoolean("full", false)) {
        return true;
      }
    }
    return false;
  }

  public final void requestNodes() {
    // Nodes are not fetched without a token, during an active or starting session, or while
    // requests.isInFlight reports the "nodes" key.
    if (authToken != null && !authToken.isEmpty() && !lanActive && !lanStarting && !requests.isInFlight("nodes")) {
      ApiFetchCallable request = new ApiFetchCallable(0, this);
      MainActivityCallback onSuccess = new MainActivityCallback(this, 4);
      MainActivityCallback onError = new MainActivityCallback(this, 5);
      requests.request("nodes", request, onSuccess, onError, null);
    }
  }

  // Redraws the node button and, when it is open, the node menu from the current list.
  public final void refreshNodeStatus() {
    renderNodeMenu();
    updateNodeMenuButton();
  }

  // The node list is refreshed every 5 s only while the LAN page shows and no session runs.
  public final void scheduleNodeListRefresh() {
    // Removing first keeps a single pending refresh; when the conditions fail, this call also
    // cancels a refresh that was already queued.
    handler.removeCallbacks(nodesRefresh);
    if (resumed && currentPage == 1 && !lanActive && !lanStarting) {
      handler.postDelayed(nodesRefresh, 5000L);
    }
  }

  // The drawer sits at the bottom: an upward swipe on its handle opens it, a downward one closes it.
  public final void onVerticalSwipe(boolean down) {
    setPrerequisitesExpanded(!down);
  }

  /**
   * silent keeps the current empty-state text instead of replacing it with the loading text;
   * onResume uses the silent form.
   */
  public final void requestLobby(boolean silent) {
    // A scheduled lobby refresh is cancelled before the new attempt, even when the attempt is then
    // skipped.
    handler.removeCallbacks(lobbyRefresh);
    if (isActive() && !requests.isInFlight("lobby")) {
      if (!silent) {
        lobbyEmpty.setText(R.string.loading);
      }
      ApiFetchCallable request = new ApiFetchCallable(2, this);
      MainActivityCallback onSuccess = new MainActivityCallback(this, 0);
      MainActivityCallback onError = new MainActivityCallback(this, 1);
      MainActivityRunnable onFinish = new MainActivityRunnable(this, 0);
      requests.request("lobby", request, onSuccess, onError, onFinish);
      return;
    }
    // When no request is started, the swipe spinner is turned off here so a pull gesture does not
    // leave it spinning.
    if (lobbyRefreshLayout != null) {
      lobbyRefreshLayout.setRefreshing(false);
    }
  }

  public final void refreshLanPanel() {
    // Views are bound in onCreate; before that, or when onCreate went to the login screen, there
    // is nothing to render.
    if (roomCodeInput == null) {
      return;
    }
    // isHost follows activeRole, not role, so the panel keeps showing the running session's side
    // even when role is changed.
    boolean isHost = "host".equals(activeRole);
    boolean busy;
    if (!this.lanActive && !lanStarting) {
      busy = false;
    } else {
      busy = true;
    }
    // Example: a host with peerCount 1 has hostLineOnline true and joinLineOnline false, so its
    // join line shows as waiting; a joiner needs hostConnected for its host line to be online.
    boolean hostLineOnline = this.lanActive && (isHost || hostConnected);
    boolean joinLineOnline = this.lanActive && (!isHost || peerCount > 1);
    findViewById(R.id.lan_node_menu).setVisibility(View.VISIBLE);
    updateNodeMenuButton();
    MaterialButton hostButton = findViewById(R.id.lan_role_host);
    MaterialButton joinButton = findViewById(R.id.lan_role_join);
    ConnectionLineView hostLine = findViewById(R.id.lan_host_line);
    ConnectionLineView joinLine = findViewById(R.id.lan_join_line);
    hostLine.setContentDescription(getString(hostLineOnline ? R.string.lan_host_online
        : R.string.lan_host_offline_label));
    joinLine.setContentDescription(getString(joinLineOnline ? R.string.lan_join_online
        : R.string.lan_join_offline));
    boolean joinWaiting;
    boolean hostWaiting;
    // While starting, only the own side's line shows as connecting; while active, at most one line
    // waits, and the host line takes priority when both are offline.
    if (lanStarting) {
      joinWaiting = !isHost;
      hostWaiting = isHost;
    } else {
      if (this.lanActive && !hostLineOnline) {
        hostWaiting = true;
        joinWaiting = false;
      } else if (this.lanActive && !joinLineOnline) {
        joinWaiting = true;
        hostWaiting = false;
      } else {
        joinWaiting = false;
        hostWaiting = false;
      }
    }
    if (hostWaiting) {
      hostLine.setContentDescription(getString(R.string.lan_host_waiting));
    }
    if (joinWaiting) {
      joinLine.setContentDescription(getString(R.string.lan_join_waiting));
    }
    hostLine.setLineState(hostLineOnline ? ConnectionLineView.STATE_CONNECTED : hostWaiting ? ConnectionLineView.STATE_CONNECTING : ConnectionLineView.STATE_OFFLINE);
    joinLine.setLineState(joinLineOnline ? ConnectionLineView.STATE_CONNECTED : joinWaiting ? ConnectionLineView.STATE_CONNECTING : ConnectionLineView.STATE_OFFLINE);
    // While a session runs or starts, only the button of the active role stays enabled so it can
    // stop the session; the other button gets the lan_disabled tint and icon colour.
    hostButton.setEnabled(!busy || isHost);
    joinButton.setEnabled(!busy || !isHost);
    // The own-role button switches to the close icon and danger tint during an active session;
    // otherwise host shows the down arrow and join the up arrow.
    hostButton.setIcon(getDrawable(this.lanActive && isHost ? R.drawable.ic_close : R.drawable.ic_arrow_down));
    joinButton.setIcon(getDrawable(!this.lanActive || isHost ? R.drawable.ic_arrow_up : R.drawable.ic_close));
    boolean hostDisabled = busy && !isHost;
    boolean joinDisabled = busy && isHost;
    int joinTint = R.color.accent;
    hostButton.setBackgroundTintList(ColorStateList.valueOf(getColor(this.lanActive && isHost ? R.color.danger
        : hostDisabled ? R.color.lan_disabled : R.color.accent)));
    if (this.lanActive && !isHost) {
      joinTint = R.color.danger;
    } else if (joinDisabled) {
      joinTint = R.color.lan_disabled;
    }
    joinButton.setBackgroundTintList(ColorStateList.valueOf(getColor(joinTint)));
    hostButton.setIconTint(ColorStateList.valueOf(getColor(hostDisabled ? R.color.lan_disabled_icon
        : R.color.on_accent)));
    joinButton.setIconTint(ColorStateList.valueOf(getColor(joinDisabled ? R.color.lan_disabled_icon
        : R.color.on_accent)));
    hostButton.setContentDescription(getString(this.lanActive && isHost ? R.string.lan_stop
        : R.string.lan_create_room));
    joinButton.setContentDescription(getString(!this.lanActive || isHost ? R.string.lan_join_room
        : R.string.lan_stop));
    // Requires an active host session that already has a room code.
    boolean showsHostRoom = this.lanActive && isHost && !this.roomCode.isEmpty();
    // The code field is enabled only when idle, or during an active host session with a code, and
    // never while starting; focus is refused whenever busy, while clickability stays on for the
    // host room so its click listener still receives taps.
    roomCodeInput.setEnabled(!lanStarting && (!this.lanActive || showsHostRoom));
    roomCodeInput.setFocusable(!busy);
    roomCodeInput.setFocusableInTouchMode(!busy);
    roomCodeInput.setClickable(!busy || showsHostRoom);
    roomCodeInput.setPublished(showsHostRoom && roomPublic);
    TextView visibilityLabel = findViewById(R.id.lan_room_visibility);
    visibilityLabel.setVisibility(showsHostRoom ? View.VISIBLE : View.GONE);
    if (showsHostRoom) {
      visibilityLabel.setText(visibilityUpdating ? R.string.lan_room_visibility_updating
          : roomPublic ? R.string.lan_room_public : R.string.lan_room_private);
      visibilityLabel.setTextColor(getColor(roomPublic ? R.color.success : R.color.muted));
      roomCodeInput.setContentDescription(getString(roomPublic ? R.string.lan_room_public
          : R.string.lan_room_private));
    } else {
      roomCodeInput.setContentDescription(getString(R.string.lan_room_title));
    }
    findViewById(R.id.lan_role_panel).setVisibility(View.GONE);
    TextView hostLatency = findViewById(R.id.lan_host_latency);
    TextView joinLatency = findViewById(R.id.lan_join_latency);
    // Only the own side's latency label is shown, and only during an active session with a known
    // latency; both labels share one text.
    hostLatency.setVisibility(this.lanActive && isHost && this.latency >= 0 ? View.VISIBLE : View.GONE);
    joinLatency.setVisibility(!this.lanActive || isHost || this.latency < 0 ? View.GONE : View.VISIBLE);
    if (this.latency >= 0) {
      String latencyText = getString(R.string.lan_latency, Integer.valueOf(this.latency));
      hostLatency.setText(latencyText);
      joinLatency.setText(latencyText);
    }
    // The field is rewritten only when its text differs from roomCode, so an equal value is left
    // untouched.
    if (this.lanActive && !this.roomCode.isEmpty() && !this.roomCode.equals(roomCodeInput.getText().toString())) {
      roomCodeInput.setText(this.roomCode);
    }
    ((TextView) findViewById(R.id.lan_role_title))
        .setText(isHost ? R.string.lan_host_ready_title : R.string.lan_join_ready_title);
    ((TextView) findViewById(R.id.lan_role_detail))
        .setText(isHost ? R.string.lan_host_detail : R.string.lan_join_description);
    TextView status = findViewById(R.id.lan_status);
    // Status priority while active: a lobby update failure first, then, once the proxy is ready
    // and latency is known, host offline, waiting for a peer, or reachable with the peer count;
    // before that the connecting text.
    if (this.lanActive) {
      if ("lobby_update_failed".equals(statusReason)) {
        status.setText(R.string.lan_lobby_update_failed);
        status.setTextColor(getColor(R.color.danger));
        return;
      }
      if (proxyReady && this.latency >= 0) {
        if (!hostLineOnline) {
          status.setText(R.string.lan_host_offline);
          status.setTextColor(getColor(R.color.danger));
          return;
        }
        if (!joinLineOnline) {
          status.setText(getString(R.string.lan_waiting_peer, this.roomCode));
          status.setTextColor(getColor(R.color.success));
          return;
        }
        status.setText(getString(R.string.lan_room_reachable, this.roomCode, Integer.valueOf(peerCount)));
        status.setTextColor(getColor(R.color.success));
        return;
      }
      status.setText(getString(R.string.lan_status_connecting, this.roomCode));
      status.setTextColor(getColor(R.color.muted));
      return;
    }
    // While starting, a host without a room code yet shows the creating text; every other start
    // shows the connecting text with the current code, which may be empty.
    if (lanStarting) {
      if (isHost && this.roomCode.isEmpty()) {
        status.setText(R.string.lan_status_creating);
      } else {
        status.setText(getString(R.string.lan_status_connecting, this.roomCode));
      }
      status.setTextColor(getColor(R.color.muted));
      return;
    }
    // When idle, statusReason selects an error text; native_core_unavailable reuses the
    // create-failed text, and any other or empty reason falls through to the idle text.
    if ("minecraft_missing".equals(statusReason)) {
      status.setText(R.string.lan_minecraft_required);
      status.setTextColor(getColor(R.color.danger));
      return;
    }
    if ("room_unavailable".equals(statusReason)) {
      status.setText(R.string.lan_room_unavailable);
      status.setTextColor(getColor(R.color.danger));
      return;
    }
    if ("disconnected_by_admin".equals(statusReason)) {
      status.setText(R.string.lan_disconnected_by_admin);
      status.setTextColor(getColor(R.color.danger));
      return;
    }
    if ("traffic_quota_exceeded".equals(statusReason)) {
      status.setText(R.string.lan_traffic_quota_exceeded);
      status.setTextColor(getColor(R.color.danger));
      return;
    }
    if ("node_capacity".equals(statusReason)) {
      status.setText(R.string.lan_node_capacity);
      status.setTextColor(getColor(R.color.danger));
      return;
    }
    if ("create_failed".equals(statusReason)) {
      status.setText(R.string.lan_create_failed);
      status.setTextColor(getColor(R.color.danger));
      return;
    }
    if ("native_core_unavailable".equals(statusReason)) {
      status.setText(R.string.lan_create_failed);
      status.setTextColor(getColor(R.color.danger));
      return;
    }
    status.setText(R.string.lan_status_idle);
    status.setTextColor(getColor(R.color.muted));
  }

  public final void updateNodeMenuButton() {
    MaterialButton button = findViewById(R.id.lan_node_menu);
    // The lookup is checked because the view may be absent when no layout was set.
    if (button == null) {
      return;
    }
    String shownNode;
    if (lanActive && !this.activeNodeId.isEmpty()) {
      shownNode = this.activeNodeId;
    } else {
      shownNode = nodeId;
    }
    // Example: a node named "Europe" with latency 42 reads "Europe · " followed by the
    // latency_value text; with no or a negative latency only the name appears, and an id missing
    // from nodes shows as the raw id.
    Integer nodeLatency = (Integer) nodeLatencies.get(shownNode);
    button.setText(new StringBuilder().append(nodeName(shownNode))
        .append(nodeLatency != null && nodeLatency.intValue() >= 0
            ? " \u00b7 " + getString(R.string.latency_value, nodeLatency) : "").toString());
    // Switching nodes is blocked while a session is starting or active.
    button.setEnabled(!lanActive && !lanStarting);
  }

  public final void updatePrerequisiteItem(int itemId, int statusId, boolean complete) {
    View item = findViewById(itemId);
    MaterialButton statusButton = findViewById(statusId);
    // If either view is missing, the item is left as it is.
    if (item != null && statusButton != null) {
      // Completed items get a check icon and success colours, pending ones a warning icon and
      // danger colours; the button keeps a transparent background with no stroke.
      statusButton.setIconResource(complete ? R.drawable.ic_check : R.drawable.ic_warning);
      statusButton.setIconTint(ColorStateList.valueOf(getColor(complete ? R.color.drawer_success
          : R.color.drawer_danger)));
      statusButton.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
      statusButton.setRippleColor(ColorStateList.valueOf(getColor(R.color.drawer_ripple)));
      statusButton.setStrokeWidth(0);
      statusButton.setText(complete ? R.string.lan_prerequisite_complete : R.string.lan_prerequisite_pending);
      statusButton.setTextColor(getColor(complete ? R.color.drawer_success : R.color.drawer_danger));
    }
  }

  public final void refreshPrerequisites() {
    // Re-reads all four conditions from the system; called from onCreate and onResume so the
    // drawer reflects changes made in settings meanwhile.
    showPrerequisites(findWifiNetwork() != null, NotificationManagerCompat.from(this).areNotificationsEnabled(),
        AppUtils.isMinecraftEnabled(this), Settings.canDrawOverlays(this));
  }

  public final void showPrerequisites(boolean wifi, boolean notifications, boolean minecraft, boolean overlay) {
    updatePrerequisiteItem(R.id.lan_prerequisite_wifi, R.id.lan_prerequisite_wifi_status, wifi);
    updatePrerequisiteItem(R.id.lan_prerequisite_notification, R.id.lan_prerequisite_notification_status,
        notifications);
    updatePrerequisiteItem(R.id.lan_prerequisite_minecraft, R.id.lan_prerequisite_minecraft_status, minecraft);
    updatePrerequisiteItem(R.id.lan_prerequisite_overlay, R.id.lan_prerequisite_overlay_status, overlay);
    // Example: Wi-Fi and overlay granted but the other two missing gives completed 2, so the
    // summary reads 2 of 4 in the danger colour; only a count of 4 switches it to the success
    // colour.
    int completed = (wifi ? 1 : 0) + (notifications ? 1 : 0) + (minecraft ? 1 : 0) + (overlay ? 1 : 0);
    TextView summary = findViewById(R.id.lan_prerequisite_summary);
    if (summary != null) {
      summary.setText(getString(R.string.lan_prerequisite_summary, Integer.valueOf(completed), Integer.valueOf(4)));
      summary.setTextColor(getColor(completed == 4 ? R.color.drawer_success : R.color.drawer_danger));
    }
    // The drawer opens by itself only once, when something is still missing.
    if (!prerequisitesInitialized) {
      prerequisitesInitialized = true;
      setPrerequisitesExpanded(completed < 4);
    }
  }

  public final void renderNodeMenu() {
    if (nodeMenuList != null) {
      // The list is rebuilt from scratch on each call so repeated renders never stack rows.
      nodeMenuList.removeAllViews();
      for (int i = 0; i < this.nodes.length(); i++) {
        JSONObject node = this.nodes.optJSONObject(i);
        if (node != null) {
          String id = node.optString("id");
          // available is true when any entry with this id is not full, while full is read from the
          // first entry with this id, so duplicate ids can disagree; each entry still gets its own
          // row.
          boolean available = isNodeAvailable(this.nodes, id);
          int index = 0;
          boolean full;
          while (true) {
            if (index >= this.nodes.length()) {
              full = false;
              break;
            }
            JSONObject candidate = this.nodes.optJSONObject(index);
            if (candidate != null && id.equals(candidate.optString("id"))) {
              full = candidate.optBoolean("full", false);
              break;
            }
            index++;
          }
          boolean selected;
          // A row is marked selected only when it matches nodeId and can be chosen.
          if (available && id.equals(nodeId)) {
            selected = true;
          } else {
            selected = false;
          }
          Integer nodeLatency = (Integer) nodeLatencies.get(id);
          // Status text priority: full, then not available, then no latency yet (checking), then a
          // non-negative latency, and a dash for a negative latency.
          String statusText = full ? getString(R.string.region_full)
              : !available ? getString(R.string.region_unavailable)
              : nodeLatency == null ? getString(R.string.region_checking)
              : nodeLatency.intValue() >= 0 ? getString(R.string.latency_value, nodeLatency)
              : "\u2014";
          LinearLayout row = new LinearLayout(this);
          row.setOrientation(LinearLayout.HORIZONTAL);
          row.setGravity(Gravity.CENTER_VERTICAL);
          row.setPadding(dp(12), 0, dp(12), 0);
          // Unavailable rows are dimmed to 48% opacity and take no clicks or focus.
          row.setClickable(available);
          row.setFocusable(available);
          row.setEnabled(available);
          row.setAlpha(available ? 1.0F : 0.48F);
          row.setBackgroundColor(getColor(selected ? R.color.accent_soft : R.color.panel));
          // The selected row gets a check mark prefix and a bold name.
          TextView nameLabel = createLabel(12, new StringBuilder().append(selected ? "\u2713  " : "").append(nodeName(id)).toString(), selected);
          nameLabel.setTextColor(getColor(R.color.foreground));
          row.addView(nameLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
          TextView statusLabel = createLabel(11, statusText, false);
          statusLabel.setTextColor(getColor(R.color.muted));
          row.addView(statusLabel);
          // The click listener receives the row's node id.
          row.setOnClickListener(new ClickActionListener(0, this, id));
          // Each row is 44 dp tall and spans the menu width; the name takes the free space and the
          // status text sits at the end.
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44));
          nodeMenuList.addView(row, params);
        }
      }
    }
  }

  public final void openLogin() {
    // finish removes this screen, so back does not return to it without a token.
    startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    finish();
  }

  public final void runInBackground(Runnable runnable) {
    // Tasks submitted while the activity is not active are dropped without notice.
    if (isActive()) {
      // A pool shut down by onDestroy is replaced here, which matters after onResume clears
      // destroyed again.
      if (executor.isShutdown() || executor.isTerminated()) {
        executor = Executors.newFixedThreadPool(3);
      }
      try {
        executor.execute(runnable);
        return;
      } catch (RejectedExecutionException e) {
        if (!isActive()) {
          return;
        }
        Log.w("MainActivity", "Background executor rejected a task; recreating executor.", e);
        (executor = Executors.newFixedThreadPool(3)).execute(runnable);
        return;
      }
    }
  }

  public final void runOnUi(Runnable runnable) {
    // The active check happens at posting time; GuardedRunnable wraps the task before it goes to
    // the UI thread.
    if (!isActive()) {
      return;
    }
    runOnUiThread(new GuardedRunnable(this, 4, runnable));
  }

  public final void setPrerequisitesExpanded(boolean expanded) {
    View drawer = findViewById(R.id.lan_prerequisites);
    View chevron = findViewById(R.id.lan_prerequisite_chevron);
    if (drawer != null && chevron != null) {
      boolean wasExpanded = prerequisitesExpanded;
      // The state is applied when the request differs from the flag or when the drawer's
      // visibility disagrees with it, so a drawer whose layout visibility does not match is also
      // corrected; example: flag false and drawer visible, a call with false hides it.
      if (expanded != wasExpanded || (expanded ? drawer.getVisibility() != View.VISIBLE : drawer.getVisibility() != View.GONE)) {
        prerequisitesExpanded = expanded;
        // A running chevron animation is cancelled so it cannot override the rotation set directly
        // below: 180 degrees open, 0 closed.
        chevron.animate().cancel();
        chevron.setRotation(expanded ? 180.0F : 0.0F);
        drawer.setVisibility(expanded ? View.VISIBLE : View.GONE);
      }
    }
  }

  public final void styleTab(MaterialButton tab, boolean selected) {
    // Selected tabs get foreground text and icon on accent_soft, the others muted text and icon on
    // panel.
    tab.setTextColor(getColor(selected ? R.color.foreground : R.color.muted));
    tab.setIconTint(ColorStateList.valueOf(getColor(selected ? R.color.foreground : R.color.muted)));
    tab.setBackgroundTintList(ColorStateList.valueOf(getColor(selected ? R.color.accent_soft : R.color.panel)));
  }

  public final void shakeView(int viewId) {
    View view = findViewById(viewId);
    if (view == null) {
      return;
    }
    // Resetting the translation first makes a shake started during another shake begin from rest.
    view.setTranslationX(0.0F);
    float offset = dp(12);
    float negative = -offset;
    // Keyframes swing by the full offset twice, then by 65% and 30% of it, and end at 0; at
    // density 2 the offset is 24 px, giving 0, -24, 24, -24, 24, -15.6, 15.6, -7.2, 7.2, 0 over
    // 650 ms.
    ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X,
        new float[]{0.0F, negative, offset, negative, offset, negative * 0.65F, 0.65F * offset, negative * 0.3F, 0.3F * offset, 0.0F});
    animator.setDuration(650L);
    animator.start();
  }

  public final void queueBillingError(int responseCode, String operation, String debugMessage) {
    // Errors reported after the activity stops being active are dropped; otherwise the formatted
    // message is queued and shown as soon as the slot is free.
    if (!isActive()) {
      return;
    }
    String message = getString(R.string.play_billing_error, operation, Integer.valueOf(responseCode), debugMessage);
    billingErrors.addLast(message);
    showNextBillingError();
  }

  public final void showNextBillingError() {
    // Only one dialog is shown at a time and only while resumed; messages stay queued until
    // billingErrorDialog is null, and onResume calls this to show what piled up while paused.
    if (isActive() && resumed && billingErrorDialog == null) {
      String message = (String) billingErrors.pollFirst();
      if (message != null) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.play_billing_error_title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        (billingErrorDialog = builder.create()).setOnDismissListener(new MainDismissListener(this));
        billingErrorDialog.show();
      }
    }
  }

  public final void showNotificationPermissionDialog() {
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
    builder.setTitle(R.string.notification_permission_title);
    builder.setMessage(R.string.notification_permission_required);
    // Cancel has no listener and only closes the dialog; the positive button is wired to
    // DialogClickHandler.
    builder.setNegativeButton(android.R.string.cancel, null);
    builder.setPositiveButton(R.string.open_settings, new DialogClickHandler(this, 1));
    builder.create().show();
  }

  public final void showPage(int page) {
    // Page numbers other than 0, 1 and 2 still display child 2 but leave all three tabs
    // unselected.
    currentPage = page;
    boolean trafficPage;
    if (page == 0) {
      trafficPage = true;
    } else {
      trafficPage = false;
    }
    boolean lanPage;
    if (page == 1) {
      lanPage = true;
    } else {
      lanPage = false;
    }
    int child = 2;
    boolean lobbyPage;
    if (page == 2) {
      lobbyPage = true;
    } else {
      lobbyPage = false;
    }
    // The prerequisite drawer belongs to the LAN page and is hidden on the others.
    findViewById(R.id.lan_prerequisite_drawer).setVisibility(lanPage ? View.VISIBLE : View.GONE);
    ViewAnimator pages = findViewById(R.id.page_container);
    if (trafficPage) {
      child = 0;
    } else if (lanPage) {
      child = 1;
    }
    pages.setDisplayedChild(child);
    styleTab(findViewById(R.id.tab_traffic), trafficPage);
    styleTab(findViewById(R.id.tab_lan_link), lanPage);
    styleTab(findViewById(R.id.tab_lobby), lobbyPage);
    // The node refresh is cancelled on every page change and reposted only for the LAN page while
    // no session runs; unlike scheduleNodeListRefresh, this does not check resumed.
    handler.removeCallbacks(nodesRefresh);
    if (lanPage) {
      refreshLanPanel();
      if (!lanActive && !lanStarting) {
        requestNodes();
        handler.postDelayed(nodesRefresh, 5000L);
      }
    }
    // The lobby loads with its loading text, while the traffic page refreshes the dashboard
    // silently.
    if (lobbyPage) {
      requestLobby(false);
    }
    if (trafficPage) {
      loadDashboard(true);
    }
  }

  public final void selectRole(String selectedRole) {
    // Taps are ignored while a session is starting.
    if (!lanStarting) {
      if (lanActive) {
        // During a session, tapping the running role's button stops it; the other role's button
        // does nothing.
        if (selectedRole.equals(activeRole)) {
          toggleLanService();
          return;
        }
      } else if (ensurePrerequisites()) {
        statusReason = "";
        // Any value other than "join" is treated as host.
        String newRole = "join";
        if (!"join".equals(selectedRole)) {
          newRole = "host";
        }
        role = newRole;
        if ("host".equals(newRole)) {
          // A host start clears the field; a join needs a valid six-digit code, else a snackbar is
          // shown and focus goes to the field.
          roomCodeInput.setText("");
        } else if (readRoomCode().isEmpty()) {
          AppUtils.showSnackbar(this, getString(R.string.lan_invalid_room), Snackbar.LENGTH_SHORT);
          roomCodeInput.requestFocus();
          return;
        }
        toggleLanService();
        return;
      }
    }
  }

  /**
   * Builds the plain text views used in node menu rows, with kerning and a sans-serif face in
   * normal or bold weight.
   */
  public final TextView createLabel(int textSize, String text, boolean bold) {
    TextView label = new TextView(this);
    label.setText(text);
    label.setTextSize(textSize);
    label.setTextColor(getColor(R.color.foreground));
    label.setFontFeatureSettings("kern");
    label.setTypeface(Typeface.create("sans-serif", bold ? Typeface.BOLD : Typeface.NORMAL));
    return label;
  }

  public final void toggleLanService() {
    // With a session active this only sends the STOP action to LanProxyService and returns.
    if (lanActive) {
      Intent intent = new Intent(this, LanProxyService.class);
      intent.setAction("com.gardatia.lanbox.LAN_PROXY_STOP");
      startService(intent);
      return;
    }
    // The code is checked before the prerequisites so an invalid join code is reported without
    // opening the drawer, and it is read again afterwards for the start intent.
    String code = readRoomCode();
    if ("join".equals(role) && code.isEmpty()) {
      AppUtils.showSnackbar(this, getString(R.string.lan_invalid_room), Snackbar.LENGTH_SHORT);
      return;
    }
    if (ensurePrerequisites()) {
      String checkedCode = readRoomCode();
      if ("join".equals(role) && checkedCode.isEmpty()) {
        AppUtils.showSnackbar(this, getString(R.string.lan_invalid_room), Snackbar.LENGTH_SHORT);
        return;
      }
      // Without a chosen node the start is refused and a node fetch is triggered.
      if (nodeId.isEmpty()) {
        AppUtils.showSnackbar(this, getString(R.string.region_unavailable), Snackbar.LENGTH_SHORT);
        requestNodes();
        return;
      }
      // Overlay permission is checked once more right before starting; when it is missing nothing
      // further happens here.
      if (Settings.canDrawOverlays(this)) {
        Intent intent = new Intent(this, LanProxyService.class);
        intent.setAction("com.gardatia.lanbox.LAN_PROXY_START");
        intent.putExtra("lan_role", role);
        intent.putExtra("lan_room_code", checkedCode);
        intent.putExtra("lan_auth_token", authToken);
        intent.putExtra("lan_node_id", nodeId);
        // From Android O on, the service is started through startForegroundService; older versions
        // use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          ContextCompat.startForegroundService(this, intent);
        } else {
          startService(intent);
        }
        AppUtils.showSnackbar(this, getString(R.string.lan_connection_started), Snackbar.LENGTH_SHORT);
        return;
      }
    }
  }

  public final boolean ensurePrerequisites() {
    // Returns true only when Wi-Fi, notifications, the AppUtils check and overlay permission all
    // hold, after updating the drawer with the same values.
    Network network = findWifiNetwork();
    boolean ready = false;
    boolean wifi;
    if (network != null) {
      wifi = true;
    } else {
      wifi = false;
    }
    boolean areNotificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
    boolean minecraftInstalled = AppUtils.isMinecraftEnabled(this);
    boolean canDrawOverlays = Settings.canDrawOverlays(this);
    showPrerequisites(wifi, areNotificationsEnabled, minecraftInstalled, canDrawOverlays);
    if (wifi && areNotificationsEnabled && minecraftInstalled && canDrawOverlays) {
      ready = true;
    }
    if (!ready) {
      boolean wasExpanded = prerequisitesExpanded;
      setPrerequisitesExpanded(true);
      // PrerequisiteUpdater receives the four flags read here, so it acts on this snapshot even
      // when it runs 240 ms later.
      PrerequisiteUpdater highlighter = new PrerequisiteUpdater(this, wifi, areNotificationsEnabled, minecraftInstalled, canDrawOverlays);
      // Give the drawer time to open before highlighting missing items.
      if (!wasExpanded) {
        handler.postDelayed(highlighter, 240L);
      } else {
        highlighter.run();
      }
      Log.i("MainActivity",
          "LAN prerequisites incomplete: wifi=" + wifi + " notifications=" + areNotificationsEnabled
              + " minecraft=" + minecraftInstalled + " overlay=" + canDrawOverlays);
      return ready;
    }
    return ready;
  }

  public final boolean isActive() {
    // isChangingConfigurations makes an instance count as inactive during a configuration change
    // such as rotation, so no new work is started for an instance about to be replaced.
    return !destroyed && !isFinishing() && !isDestroyed() && !isChangingConfigurations();
  }

  /** A rewarded ad is about to cover the screen: the watch button stays off until it closes. */
  public final void onAdShowing() {
    rewardWatchButton.setEnabled(false);
  }

  @Override
  public final void onCreate(Bundle bundle) {
    // The saved language is applied before super.onCreate so views inflated afterwards use it.
    AppUtils.applySavedLanguage(this);
    super.onCreate(bundle);
    getWindow().setWindowAnimations(0);
    // An empty token sends the user to login and returns before setContentView, leaving all view
    // fields null; finishing inside onCreate leads the platform straight to onDestroy, which is
    // why that method tests the managers for null.
    if ((authToken = new TokenStore(this).readToken()).isEmpty()) {
      openLogin();
      return;
    }
    (updateChecker = new AppUpdateController(this, updateLauncher)).check();
    String savedNode = getSharedPreferences("lanbox", Context.MODE_PRIVATE).getString("relay_node", "");
    // Accepts 1 to 32 characters of lowercase letters, digits and hyphens that neither start nor
    // end with a hyphen; "eu-west-1" passes, while "-eu" or an empty string is rejected and leaves
    // nodeId empty.
    if (savedNode != null && savedNode.matches("[a-z0-9](?:[a-z0-9-]{0,30}[a-z0-9])?")) {
      nodeId = savedNode;
      nodeRestored = true;
    }
    setContentView(R.layout.activity_main);
    ((TextView) findViewById(R.id.app_version)).setText("v1.60");
    loading = findViewById(R.id.loading);
    usageRemaining = findViewById(R.id.usage_remaining);
    usageDetail = findViewById(R.id.usage_detail);
    usageProgress = findViewById(R.id.usage_progress);
    playPackBuyButton = findViewById(R.id.play_pack_buy);
    playPackBuyButton.setPaintFlags(playPackBuyButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    rewardWatchButton = findViewById(R.id.reward_pack_watch);
    TextView privacyOptions = findViewById(R.id.ad_privacy_options);
    rewardWatchButton.setPaintFlags(rewardWatchButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    playPackPrice = findViewById(R.id.play_pack_price);
    playPackRegionValue = findViewById(R.id.play_pack_region_value);
    MotionLayout offerStack = findViewById(R.id.receipt_offer_stack);
    // Both receipt card listeners drive the same MotionLayout offer stack.
    findViewById(R.id.receipt_paid_card).setOnClickListener(new MotionLayoutClickListener(0, offerStack));
    findViewById(R.id.receipt_reward_card).setOnClickListener(new MotionLayoutClickListener(1, offerStack));
    lobbyRefreshLayout = findViewById(R.id.screen_lobby);
    lobbyList = findViewById(R.id.lobby_list);
    lobbyEmpty = findViewById(R.id.lobby_empty);
    findViewById(R.id.tab_traffic).setOnClickListener(new MainActivityClickListener(this, 10));
    findViewById(R.id.tab_lan_link).setOnClickListener(new MainActivityClickListener(this, 11));
    findViewById(R.id.tab_lobby).setOnClickListener(new MainActivityClickListener(this, 12));
    findViewById(R.id.lan_role_host).setOnClickListener(new MainActivityClickListener(this, 13));
    findViewById(R.id.lan_role_join).setOnClickListener(new MainActivityClickListener(this, 14));
    findViewById(R.id.lan_prerequisite_wifi_status).setOnClickListener(new MainActivityClickListener(this, 15));
    findViewById(R.id.lan_prerequisite_notification_status).setOnClickListener(new MainActivityClickListener(this, 16));
    findViewById(R.id.lan_prerequisite_minecraft_status).setOnClickListener(new MainActivityClickListener(this, 17));
    findViewById(R.id.lan_prerequisite_overlay_status).setOnClickListener(new MainActivityClickListener(this, 0));
    View prerequisiteHandle = findViewById(R.id.lan_prerequisite_handle);
    prerequisiteHandle.setOnTouchListener(new TouchHandler(0, this));
    prerequisiteHandle.setOnClickListener(new MainActivityClickListener(this, 1));
    findViewById(R.id.lan_node_menu).setOnClickListener(new MainActivityClickListener(this, 2));
    findViewById(R.id.btn_logout).setOnClickListener(new MainActivityClickListener(this, 3));
    findViewById(R.id.btn_invite).setOnClickListener(new MainActivityClickListener(this, 4));
    billingManager = new BillingManager(this, new BillingHost(this));
    playPackBuyButton.setOnClickListener(new MainActivityClickListener(this, 5));
    // connect is called again on every resume.
    billingManager.connect();
    // The watch button starts enabled; onAdShowing turns it off while an ad covers the screen.
    rewardWatchButton.setEnabled(true);
    rewardWatchButton.setText(R.string.ad_reward_watch);
    rewardAdManager = new AdManager(this, new RewardUiState(this, privacyOptions));
    rewardWatchButton.setOnClickListener(new MainActivityClickListener(this, 6));
    privacyOptions.setEnabled(false);
    privacyOptions.setOnClickListener(new MainActivityClickListener(this, 7));
    // Consent information is requested only while the ad manager is not released, with default
    // parameters and one ConsentListener for the update path and one for the failure path.
    if (!rewardAdManager.released) {
      rewardAdManager.authToken = authToken;
      // Request a consent information update before ads are shown.
      ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(rewardAdManager.activity);
      ConsentRequestParameters requestParameters = new ConsentRequestParameters.Builder().build();
      ConsentListener onUpdated = new ConsentListener(rewardAdManager, consentInformation);
      ConsentListener onFailed = new ConsentListener(rewardAdManager, consentInformation);
      consentInformation.requestConsentInfoUpdate(rewardAdManager.activity, requestParameters, onUpdated, onFailed);
    }
    (roomCodeInput = findViewById(R.id.input_lan_room)).setOnClickListener(new MainActivityClickListener(this, 8));
    lobbyRefreshLayout.setColorSchemeColors(getColor(R.color.foreground));
    lobbyRefreshLayout.setOnRefreshListener(new MainActivityCallback(this, 6));
    View languageButton = findViewById(R.id.btn_language);
    languageButton.setContentDescription(getString(R.string.language_title));
    languageButton.setOnClickListener(new MainActivityClickListener(this, 9));
    // Opens on the LAN page, which also renders the panel, starts the node fetch and posts the
    // five-second refresh.
    showPage(1);
    if (!lanActive) {
      // role is reset to host before the first render.
      role = "host";
      refreshLanPanel();
    }
    refreshPrerequisites();
    // The first dashboard load shows the progress bar; later loads from resume and the traffic tab
    // are silent.
    loadDashboard(false);
    requestNodes();
    loadAnnouncement(false);
  }

  @Override
  public final void onDestroy() {
    // Flags are set first so isActive is false before anything below runs, and work that arrives
    // during teardown is not started.
    destroyed = true;
    resumed = false;
    // Clearing tags under the runner's lock drops all in-flight keys.
    synchronized (requests) {
      requests.tags.clear();
    }
    // shutdownNow interrupts running background tasks; runInBackground would create a new pool if
    // called later while active.
    executor.shutdownNow();
    handler.removeCallbacks(dashboardRefresh);
    handler.removeCallbacks(lobbyRefresh);
    handler.removeCallbacks(nodesRefresh);
    handler.removeCallbacks(announcementRetry);
    // Each pending purchase check is removed from the handler before the maps are cleared, since
    // the handler would otherwise still run it.
    for (Runnable runnable : (Collection<Runnable>) purchaseChecks.values()) {
      handler.removeCallbacks(runnable);
    }
    purchaseChecks.clear();
    purchaseCheckAttempts.clear();
    if (nodeMenuWindow != null) {
      nodeMenuWindow.dismiss();
    }
    if (statusReceiverRegistered) {
      unregisterReceiver(statusReceiver);
      statusReceiverRegistered = false;
    }
    // Unregistering can throw a RuntimeException; it is ignored and the flag cleared either way.
    if (wifiCallbackRegistered) {
      ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService("connectivity");
      if (connectivityManager != null) {
        try {
          connectivityManager.unregisterNetworkCallback(wifiCallback);
        } catch (RuntimeException ignored) {}
      }
      wifiCallbackRegistered = false;
    }
    BillingManager billing = billingManager;
    // The billing manager is marked disposed, its pending flags and token sets cleared, and its
    // client connection ended.
    if (billing != null) {
      billing.disposed = true;
      billing.connectionRequested = false;
      billing.purchaseFlowPending = false;
      billing.purchasedTokens.clear();
      billing.pendingPurchaseTokens.clear();
      billing.billingClient.endConnection();
    }
    // The ad manager is released, its ad dropped and its executor shut down; the update checker is
    // disposed, its flags reset and any open dialog dismissed.
    if (rewardAdManager != null) {
      rewardAdManager.released = true;
      rewardAdManager.rewardedAd = null;
      rewardAdManager.executor.shutdownNow();
    }
    if (updateChecker != null) {
      updateChecker.disposed = true;
      updateChecker.checking = false;
      updateChecker.updateStarted = false;
      updateChecker.executor.shutdownNow();
      if (updateChecker.dialog != null) {
        updateChecker.dialog.dismiss();
      }
      updateChecker.dialog = null;
    }
    // Queued billing errors are dropped and any open billing dialog dismissed.
    billingErrors.clear();
    if (billingErrorDialog != null) {
      billingErrorDialog.dismiss();
    }
    super.onDestroy();
  }

  @Override
  public final void onPause() {
    // Pausing stops all periodic refreshes and unregisters both listeners; pending purchase checks
    // stay posted.
    resumed = false;
    handler.removeCallbacks(dashboardRefresh);
    handler.removeCallbacks(lobbyRefresh);
    handler.removeCallbacks(nodesRefresh);
    handler.removeCallbacks(announcementRetry);
    if (statusReceiverRegistered) {
      unregisterReceiver(statusReceiver);
      statusReceiverRegistered = false;
    }
    if (wifiCallbackRegistered) {
      ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService("connectivity");
      if (connectivityManager != null) {
        try {
          connectivityManager.unregisterNetworkCallback(wifiCallback);
        } catch (RuntimeException ignored) {}
      }
      wifiCallbackRegistered = false;
    }
    super.onPause();
  }

  @Override
  public final void onResume() {
    super.onResume();
    if (updateChecker != null) {
      // The update check runs on every resume as well as in onCreate.
      updateChecker.check();
    }
    // destroyed is cleared again so isActive can be true after a resume.
    destroyed = false;
    resumed = true;
    if (!statusReceiverRegistered) {
      IntentFilter filter = new IntentFilter("com.gardatia.lanbox.LAN_PROXY_STATUS");
      // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app.
      ContextCompat.registerReceiver(this, statusReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
      statusReceiverRegistered = true;
    }
    if (!wifiCallbackRegistered) {
      ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService("connectivity");
      if (connectivityManager != null) {
        try {
          // If registering throws, the flag stays false and the next resume tries again.
          connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), wifiCallback);
          wifiCallbackRegistered = true;
        } catch (RuntimeException e) {
          Log.w("MainActivity", "Unable to monitor Wi-Fi state", e);
        }
      }
    }
    refreshPrerequisites();
    // The QUERY action is sent on every resume, after the status receiver has been registered
    // above.
    Intent intent = new Intent(this, LanProxyService.class);
    intent.setAction("com.gardatia.lanbox.LAN_PROXY_QUERY");
    startService(intent);
    // The dashboard refreshes silently, and the announcement only when the last check is at least
    // five minutes old.
    loadDashboard(true);
    loadAnnouncement(true);
    BillingManager billing = billingManager;
    if (billing != null) {
      billing.connect();
    }
    showNextBillingError();
    handler.removeCallbacks(nodesRefresh);
    // Node polling restarts only on the LAN page; on the lobby page the lobby reloads silently.
    if (currentPage == 1) {
      requestNodes();
      handler.postDelayed(nodesRefresh, 5000L);
    }
    if (currentPage == 2) {
      requestLobby(true);
    }
  }

  public final void runBackgroundRequest(String requestType, String payload, boolean silent) {
    // First posts MainActivityRunnable 5 to the UI thread, then queues PurchaseConfirmTask with
    // the same arguments in the background; each is dropped when the activity is inactive.
    runOnUi(new MainActivityRunnable(this, 5));
    runInBackground(new PurchaseConfirmTask(this, requestType, payload, silent));
  }

  public final int dp(int value) {
    // Rounds to the nearest pixel; 12 dp at density 2.75 gives 33 px.
    return Math.round(value * getResources().getDisplayMetrics().density);
  }

  // Returns a Wi-Fi network that has a non-loopback IPv4 address, or null.
  public final Network findWifiNetwork() {
    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService("connectivity");
    if (connectivityManager == null) {
      return null;
    }
    for (Network network : connectivityManager.getAllNetworks()) {
      NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
      // Networks whose capabilities or link properties cannot be read are skipped; the result
      // drives the Wi-Fi prerequisite.
      if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
        LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
        if (linkProperties != null) {
          for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
            InetAddress address = linkAddress.getAddress();
            if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
              return network;
            }
          }
        }
      }
    }
    return null;
  }

  public final void cancelPurchaseCheck(String key) {
    // The same key names the posted check, its attempt counter and the token in the billing
    // manager's purchasedTokens, and all three are dropped; an unknown key changes nothing.
    Runnable runnable = (Runnable) purchaseChecks.remove(key);
    if (runnable != null) {
      handler.removeCallbacks(runnable);
    }
    purchaseCheckAttempts.remove(key);
    BillingManager billing = billingManager;
    if (billing != null) {
      billing.purchasedTokens.remove(key);
    }
  }

  public final void handleError(Exception error) {
    // The progress bar is hidden for every error.
    loading.setVisibility(View.GONE);
    boolean apiError = error instanceof HttpStatusException;
    // A 401 removes the token from the lanbox_secure preferences and goes to login; other HTTP
    // errors show their own message, and any other exception shows the generic network error.
    if (apiError && ((HttpStatusException) error).statusCode == 401) {
      getSharedPreferences("lanbox_secure", Context.MODE_PRIVATE).edit().remove("token").apply();
      openLogin();
      return;
    }
    AppUtils.showSnackbar(this, apiError ? error.getMessage() : getString(R.string.network_error), Snackbar.LENGTH_LONG);
  }

  public final String nodeName(String id) {
    // Uses the first entry with the id; a missing name, or an id not in the list, falls back to
    // the id itself.
    for (int i = 0; i < nodes.length(); i++) {
      JSONObject node = nodes.optJSONObject(i);
      if (node != null && id.equals(node.optString("id"))) {
        return node.optString("name", id);
      }
    }
    return id;
  }

  public final String readRoomCode() {
    if (this.roomCodeInput == null) {
      return "";
    }
    // Example: " 123456 " is trimmed to "123456", written back with the cursor at the end, and
    // returned; "12345" or "12a456" returns an empty string and leaves the field unchanged. Only
    // ASCII digits match.
    String code = this.roomCodeInput.getText().toString().trim();
    if (!code.matches("[0-9]{6}")) {
      return "";
    }
    this.roomCodeInput.setText(code);
    this.roomCodeInput.setSelection(code.length());
    return code;
  }

  public final void loadAnnouncement(boolean throttled) {
    long currentTimeMillis = System.currentTimeMillis();
    // Example: with a check recorded at time t, a throttled call at t plus 4 minutes returns, one
    // at t plus 6 minutes fetches; unthrottled calls always fetch.
    if (throttled && currentTimeMillis - announcementCheckedAt < 300000L) {
      return;
    }
    AnnouncementFetcher request = new AnnouncementFetcher();
    MainActivityCallback onSuccess = new MainActivityCallback(this, 2);
    MainActivityCallback onError = new MainActivityCallback(this, 3);
    requests.request("announcement", request, onSuccess, onError, null);
  }

  public final void loadDashboard(boolean silent) {
    // A pending dashboard refresh is cancelled first, even when the load is then skipped.
    handler.removeCallbacks(dashboardRefresh);
    if (!isActive() || requests.isInFlight("dashboard")) {
      return;
    }
    // Only a non-silent load shows the progress bar; handleError hides it on failure.
    if (!silent) {
      loading.setVisibility(View.VISIBLE);
    }
    ApiFetchCallable request = new ApiFetchCallable(1, this);
    MainActivityCallback onSuccess = new MainActivityCallback(this, 7);
    MainActivityCallback onError = new MainActivityCallback(this, 8);
    MainActivityRunnable onFinish = new MainActivityRunnable(this, 4);
    requests.request("dashboard", request, onSuccess, onError, onFinish);
  }
}
