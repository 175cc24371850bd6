/*
 * Holds typed references to the views of the activity_main layout, so callers use fields instead
 * of repeated id lookups. Either inflate overload builds the view tree from R.layout.activity_main
 * and passes its top view to bind. bind looks up forty-five ids under that view, one after
 * another, and builds the instance through the private constructor. If any lookup returns null,
 * bind stops and throws a NullPointerException naming that id, so a returned instance has every
 * field non-null. The top view must be a LinearLayout; it is kept both as the value getRoot
 * returns and as the public root field.
 */
package com.gardatia.lanbox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.gardatia.lanbox.ConnectionLineView;
import com.gardatia.lanbox.R;
import com.gardatia.lanbox.RoomCodeView;

/**
 * Implements ViewBinding so generic code can reach the top view through getRoot. Every field is
 * final and set once in the constructor, so the references never change for the life of an
 * instance.
 */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * Top view of the layout, kept private and exposed only through getRoot. bind passes the same
     * object here and to the public root field, so rootView and root refer to one view.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Each public field is named after its layout id in camel case; for example, R.id.account_name
     * becomes accountName. Each one is filled only from a lookup that bind has already checked for
     * null.
     */
    @NonNull
    public final TextView accountName;
    @NonNull
    public final MaterialButton btnInvite;
    @NonNull
    public final MaterialButton btnLanguage;
    @NonNull
    public final MaterialButton btnLogout;
    /**
     * Declared with RoomCodeView from the app package, so the view bind finds for input_lan_room
     * must be of that class. A view of another class with that id makes bind throw
     * ClassCastException rather than take the null path.
     */
    @NonNull
    public final RoomCodeView inputLanRoom;
    @NonNull
    public final TextView lanHostLatency;
    /**
     * lanHostLine and lanJoinLine are ConnectionLineView fields, paired by name with the
     * lanHostLatency and lanJoinLatency text views. Each of the four is a separate lookup, and any
     * one that is absent makes bind fail.
     */
    @NonNull
    public final ConnectionLineView lanHostLine;
    @NonNull
    public final TextView lanJoinLatency;
    @NonNull
    public final ConnectionLineView lanJoinLine;
    @NonNull
    public final MaterialButton lanNodeMenu;
    @NonNull
    public final ImageView lanPrerequisiteChevron;
    @NonNull
    public final LinearLayout lanPrerequisiteDrawer;
    @NonNull
    public final LinearLayout lanPrerequisiteHandle;
    /**
     * The prerequisite rows come in pairs: lanPrerequisiteMinecraft, lanPrerequisiteNotification,
     * lanPrerequisiteOverlay and lanPrerequisiteWifi are LinearLayout rows, each matched by a
     * MaterialButton field with the same name plus Status. bind looks up each row just before its
     * status button.
     */
    @NonNull
    public final LinearLayout lanPrerequisiteMinecraft;
    @NonNull
    public final MaterialButton lanPrerequisiteMinecraftStatus;
    @NonNull
    public final LinearLayout lanPrerequisiteNotification;
    @NonNull
    public final MaterialButton lanPrerequisiteNotificationStatus;
    @NonNull
    public final LinearLayout lanPrerequisiteOverlay;
    @NonNull
    public final MaterialButton lanPrerequisiteOverlayStatus;
    @NonNull
    public final TextView lanPrerequisiteSummary;
    @NonNull
    public final LinearLayout lanPrerequisiteWifi;
    @NonNull
    public final MaterialButton lanPrerequisiteWifiStatus;
    /**
     * lanPrerequisites has its own id, separate from the four row layouts and from
     * lanPrerequisiteDrawer. bind reaches it after all of them only because the lookups follow the
     * alphabetical order of the field names.
     */
    @NonNull
    public final LinearLayout lanPrerequisites;
    @NonNull
    public final TextView lanRoleDetail;
    @NonNull
    public final MaterialButton lanRoleHost;
    @NonNull
    public final MaterialButton lanRoleJoin;
    @NonNull
    public final LinearLayout lanRolePanel;
    @NonNull
    public final TextView lanRoleTitle;
    @NonNull
    public final TextView lanRoomHelp;
    @NonNull
    public final TextView lanRoomVisibility;
    @NonNull
    public final TextView lanStatus;
    @NonNull
    public final TextView lanVirtualAddress;
    /**
     * loading and usageProgress are both ProgressBar fields with different ids, so code that
     * changes progress must pick the intended one.
     */
    @NonNull
    public final ProgressBar loading;
    @NonNull
    public final TextView lobbyEmpty;
    @NonNull
    public final LinearLayout lobbyList;
    /**
     * root is not looked up by id: bind fills it by casting the top view, so it is the same object
     * as rootView and the result of getRoot.
     */
    @NonNull
    public final LinearLayout root;
    /**
     * screenLanLink is a NestedScrollView, while screenLobby and screenTraffic are
     * SwipeRefreshLayout. Only those two can take a refresh listener through these fields.
     */
    @NonNull
    public final NestedScrollView screenLanLink;
    @NonNull
    public final SwipeRefreshLayout screenLobby;
    @NonNull
    public final SwipeRefreshLayout screenTraffic;
    /**
     * tabLanLink, tabLobby and tabTraffic are MaterialButton fields whose names match
     * screenLanLink, screenLobby and screenTraffic one to one.
     */
    @NonNull
    public final MaterialButton tabLanLink;
    @NonNull
    public final MaterialButton tabLobby;
    @NonNull
    public final MaterialButton tabTraffic;
    /**
     * trafficScroll and screenTraffic are separate lookups of different types: a NestedScrollView
     * and a SwipeRefreshLayout.
     */
    @NonNull
    public final NestedScrollView trafficScroll;
    @NonNull
    public final TextView usageDetail;
    @NonNull
    public final ProgressBar usageProgress;
    @NonNull
    public final TextView usageRemaining;

    /**
     * Private, so the only way to get an instance is through bind or the inflate methods that call
     * it. The forty-seven parameters are positional, and many share a type (TextView,
     * MaterialButton, LinearLayout). Swapping two arguments of the same type in the call inside
     * bind would still compile but would store the wrong view in a field.
     */
    private ActivityMainBinding(@NonNull LinearLayout rootView,
            @NonNull TextView accountName,
            @NonNull MaterialButton btnInvite,
            @NonNull MaterialButton btnLanguage,
            @NonNull MaterialButton btnLogout,
            @NonNull RoomCodeView inputLanRoom,
            @NonNull TextView lanHostLatency,
            @NonNull ConnectionLineView lanHostLine,
            @NonNull TextView lanJoinLatency,
            @NonNull ConnectionLineView lanJoinLine,
            @NonNull MaterialButton lanNodeMenu,
            @NonNull ImageView lanPrerequisiteChevron,
            @NonNull LinearLayout lanPrerequisiteDrawer,
            @NonNull LinearLayout lanPrerequisiteHandle,
            @NonNull LinearLayout lanPrerequisiteMinecraft,
            @NonNull MaterialButton lanPrerequisiteMinecraftStatus,
            @NonNull LinearLayout lanPrerequisiteNotification,
            @NonNull MaterialButton lanPrerequisiteNotificationStatus,
            @NonNull LinearLayout lanPrerequisiteOverlay,
            @NonNull MaterialButton lanPrerequisiteOverlayStatus,
            @NonNull TextView lanPrerequisiteSummary,
            @NonNull LinearLayout lanPrerequisiteWifi,
            @NonNull MaterialButton lanPrerequisiteWifiStatus,
            @NonNull LinearLayout lanPrerequisites,
            @NonNull TextView lanRoleDetail,
            @NonNull MaterialButton lanRoleHost,
            @NonNull MaterialButton lanRoleJoin,
            @NonNull LinearLayout lanRolePanel,
            @NonNull TextView lanRoleTitle,
            @NonNull TextView lanRoomHelp,
            @NonNull TextView lanRoomVisibility,
            @NonNull TextView lanStatus,
            @NonNull TextView lanVirtualAddress,
            @NonNull ProgressBar loading,
            @NonNull TextView lobbyEmpty,
            @NonNull LinearLayout lobbyList,
            @NonNull LinearLayout root,
            @NonNull NestedScrollView screenLanLink,
            @NonNull SwipeRefreshLayout screenLobby,
            @NonNull SwipeRefreshLayout screenTraffic,
            @NonNull MaterialButton tabLanLink,
            @NonNull MaterialButton tabLobby,
            @NonNull MaterialButton tabTraffic,
            @NonNull NestedScrollView trafficScroll,
            @NonNull TextView usageDetail,
            @NonNull ProgressBar usageProgress,
            @NonNull TextView usageRemaining) {
        // No argument is checked here. The non-null promise rests on bind, the only caller, which
        // reaches this constructor only after every lookup has returned a view.
        this.rootView = rootView;
        this.accountName = accountName;
        this.btnInvite = btnInvite;
        this.btnLanguage = btnLanguage;
        this.btnLogout = btnLogout;
        this.inputLanRoom = inputLanRoom;
        this.lanHostLatency = lanHostLatency;
        this.lanHostLine = lanHostLine;
        this.lanJoinLatency = lanJoinLatency;
        this.lanJoinLine = lanJoinLine;
        this.lanNodeMenu = lanNodeMenu;
        this.lanPrerequisiteChevron = lanPrerequisiteChevron;
        this.lanPrerequisiteDrawer = lanPrerequisiteDrawer;
        this.lanPrerequisiteHandle = lanPrerequisiteHandle;
        this.lanPrerequisiteMinecraft = lanPrerequisiteMinecraft;
        this.lanPrerequisiteMinecraftStatus = lanPrerequisiteMinecraftStatus;
        this.lanPrerequisiteNotification = lanPrerequisiteNotification;
        this.lanPrerequisiteNotificationStatus = lanPrerequisiteNotificationStatus;
        this.lanPrerequisiteOverlay = lanPrerequisiteOverlay;
        this.lanPrerequisiteOverlayStatus = lanPrerequisiteOverlayStatus;
        this.lanPrerequisiteSummary = lanPrerequisiteSummary;
        this.lanPrerequisiteWifi = lanPrerequisiteWifi;
        this.lanPrerequisiteWifiStatus = lanPrerequisiteWifiStatus;
        this.lanPrerequisites = lanPrerequisites;
        this.lanRoleDetail = lanRoleDetail;
        this.lanRoleHost = lanRoleHost;
        this.lanRoleJoin = lanRoleJoin;
        this.lanRolePanel = lanRolePanel;
        this.lanRoleTitle = lanRoleTitle;
        this.lanRoomHelp = lanRoomHelp;
        this.lanRoomVisibility = lanRoomVisibility;
        this.lanStatus = lanStatus;
        this.lanVirtualAddress = lanVirtualAddress;
        this.loading = loading;
        this.lobbyEmpty = lobbyEmpty;
        this.lobbyList = lobbyList;
        this.root = root;
        this.screenLanLink = screenLanLink;
        this.screenLobby = screenLobby;
        this.screenTraffic = screenTraffic;
        this.tabLanLink = tabLanLink;
        this.tabLobby = tabLobby;
        this.tabTraffic = tabTraffic;
        this.trafficScroll = trafficScroll;
        this.usageDetail = usageDetail;
        this.usageProgress = usageProgress;
        this.usageRemaining = usageRemaining;
    }

    /**
     * Satisfies ViewBinding.getRoot with the narrower return type LinearLayout, so callers get the
     * layout type without a cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the same object that was passed to bind, not a fresh lookup, so repeated calls
        // return the same view.
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment. The standard LayoutInflater behaviour then drops
     * the layout_ attributes of the layout's top element, because there is no parent to build
     * LayoutParams from.
     */
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with parent null and attachToParent false, so the parent.addView branch in the
        // three-argument overload is never taken on this path.
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because the view is added to it with
     * addView. When it is false, parent may still be given so the top element's layout_ attributes
     * produce matching LayoutParams.
     */
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always passes false to the inflater, even when attachment is asked for. With true,
        // LayoutInflater.inflate returns the parent rather than the inflated view, and bind would
        // then search from the parent and cast it to LinearLayout.
        View view = inflater.inflate(R.layout.activity_main, parent, false);
        // Attaching here, after inflation, keeps the returned view equal to the layout's own top
        // element. With attachToParent true and a null parent, this line throws
        // NullPointerException before bind runs.
        if (attachToParent) {
            parent.addView(view);
        }
        // Any lookup failure in bind comes after the view has already been added to the parent, so
        // an exception here leaves the view attached.
        return bind(view);
    }

    /**
     * Works on any view whose subtree holds all forty-five ids, not only one produced by inflate.
     * rootView itself must be a LinearLayout, or the cast for root throws ClassCastException.
     */
    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so the throw after the labeled block can name
        // exactly the view that was not found.
        int id;
        // Labeled block: each failed lookup breaks out of it, past the return, straight to the
        // throw. The only way to reach the throw is such a break, and the only way to return is to
        // pass all forty-five checks.
        missingId: {
            id = R.id.account_name;
            // ViewBindings.findChildViewById searches the views under rootView for the id. The
            // generic result is cast on assignment, so a view found with an incompatible class
            // throws ClassCastException instead of returning null.
            TextView accountName = ViewBindings.findChildViewById(rootView, id);
            if (accountName == null) {
                break missingId;
            }

            id = R.id.btn_invite;
            MaterialButton btnInvite = ViewBindings.findChildViewById(rootView, id);
            if (btnInvite == null) {
                break missingId;
            }

            id = R.id.btn_language;
            MaterialButton btnLanguage = ViewBindings.findChildViewById(rootView, id);
            if (btnLanguage == null) {
                break missingId;
            }

            id = R.id.btn_logout;
            MaterialButton btnLogout = ViewBindings.findChildViewById(rootView, id);
            if (btnLogout == null) {
                break missingId;
            }

            id = R.id.input_lan_room;
            RoomCodeView inputLanRoom = ViewBindings.findChildViewById(rootView, id);
            if (inputLanRoom == null) {
                break missingId;
            }

            id = R.id.lan_host_latency;
            TextView lanHostLatency = ViewBindings.findChildViewById(rootView, id);
            if (lanHostLatency == null) {
                break missingId;
            }

            id = R.id.lan_host_line;
            ConnectionLineView lanHostLine = ViewBindings.findChildViewById(rootView, id);
            if (lanHostLine == null) {
                break missingId;
            }

            id = R.id.lan_join_latency;
            TextView lanJoinLatency = ViewBindings.findChildViewById(rootView, id);
            if (lanJoinLatency == null) {
                break missingId;
            }

            id = R.id.lan_join_line;
            ConnectionLineView lanJoinLine = ViewBindings.findChildViewById(rootView, id);
            if (lanJoinLine == null) {
                break missingId;
            }

            id = R.id.lan_node_menu;
            MaterialButton lanNodeMenu = ViewBindings.findChildViewById(rootView, id);
            if (lanNodeMenu == null) {
                break missingId;
            }

            id = R.id.lan_prerequisite_chevron;
            ImageView lanPrerequisiteChevron = ViewBindings.findChildViewById(rootView, id);
            if (lanPrerequisiteChevron == null) {
                break missingId;
            }

            id = R.id.lan_prerequisite_drawer;
            LinearLayout lanPrerequisiteDrawer = ViewBindings.findChildViewById(rootView, id);
            if (lanPrerequisiteDrawer == null) {
                break missingId;
            }

            id = R.id.lan_prerequisite_handle;
            LinearLayout lanPrerequisiteHandle = ViewBindings.findChildViewById(rootView, id);
            if (lanPrerequisiteHandle == null) {
                break missingId;
            }

            id = R.id.lan_prerequisite_minecraft;
            LinearLayout lanPrerequisiteMinecraft = ViewBindings.findChildViewById(rootView, id);
            if (lanPrerequisiteMinecraft == null) {
                break missingId;
            }

            id = R.id.lan_prerequisite_minecraft_status;
            MaterialButton lanPrerequisiteMinecraftStatus = ViewBindings.findChildViewById(rootView, id);
            if (lanPrerequisiteMinecraftStatus == null) {
                break missingId;
            }

            id = R.id.lan_prerequisite_notification;
            LinearLayout lanPrerequisiteNotification = ViewBindings.findChildViewById(rootView, id);
            if (lanPrerequisiteNotification == null) {
                break missingId;
            }

            id = R.id.lan_prerequisite_notification_status;
            MaterialButton lanPrerequisiteNotificationStatus = ViewBindings.findChildViewById(rootView, id);
            if (lanPrerequisiteNotificationStatus == null) {
                break missingId;
            }

            id = R.id.lan_prerequisite_overlay;
            LinearLayout lanPrerequisiteOverlay = ViewBindings.findChildViewById(rootView, id);
            if (lanPrerequisiteOverlay == null) {
                break missingId;
            }

            id = R.id.lan_prerequisite_overlay_status;
            MaterialButton lanPrerequisiteOverlayStatus = ViewBindings.findChildViewById(rootView, id);
            if (lanPrerequisiteOverlayStatus == null) {
                break missingId;
            }

            id = R.id.lan_prerequisite_summary;
            TextView lanPrerequisiteSummary = ViewBindings.findChildViewById(rootView, id);
            if (lanPrerequisiteSummary == null) {
                break missingId;
            }

            id = R.id.lan_prerequisite_wifi;
            LinearLayout lanPrerequisiteWifi = ViewBindings.findChildViewById(rootView, id);
            if (lanPrerequisiteWifi == null) {
                break missingId;
            }

            id = R.id.lan_prerequisite_wifi_status;
            MaterialButton lanPrerequisiteWifiStatus = ViewBindings.findChildViewById(rootView, id);
            if (lanPrerequisiteWifiStatus == null) {
                break missingId;
            }

            id = R.id.lan_prerequisites;
            LinearLayout lanPrerequisites = ViewBindings.findChildViewById(rootView, id);
            if (lanPrerequisites == null) {
                break missingId;
            }

            id = R.id.lan_role_detail;
            TextView lanRoleDetail = ViewBindings.findChildViewById(rootView, id);
            if (lanRoleDetail == null) {
                break missingId;
            }

            id = R.id.lan_role_host;
            MaterialButton lanRoleHost = ViewBindings.findChildViewById(rootView, id);
            if (lanRoleHost == null) {
                break missingId;
            }

            id = R.id.lan_role_join;
            MaterialButton lanRoleJoin = ViewBindings.findChildViewById(rootView, id);
            if (lanRoleJoin == null) {
                break missingId;
            }

            id = R.id.lan_role_panel;
            LinearLayout lanRolePanel = ViewBindings.findChildViewById(rootView, id);
            if (lanRolePanel == null) {
                break missingId;
            }

            id = R.id.lan_role_title;
            TextView lanRoleTitle = ViewBindings.findChildViewById(rootView, id);
            if (lanRoleTitle == null) {
                break missingId;
            }

            id = R.id.lan_room_help;
            TextView lanRoomHelp = ViewBindings.findChildViewById(rootView, id);
            if (lanRoomHelp == null) {
                break missingId;
            }

            id = R.id.lan_room_visibility;
            TextView lanRoomVisibility = ViewBindings.findChildViewById(rootView, id);
            if (lanRoomVisibility == null) {
                break missingId;
            }

            id = R.id.lan_status;
            TextView lanStatus = ViewBindings.findChildViewById(rootView, id);
            if (lanStatus == null) {
                break missingId;
            }

            id = R.id.lan_virtual_address;
            TextView lanVirtualAddress = ViewBindings.findChildViewById(rootView, id);
            if (lanVirtualAddress == null) {
                break missingId;
            }

            id = R.id.loading;
            ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
            if (loading == null) {
                break missingId;
            }

            id = R.id.lobby_empty;
            TextView lobbyEmpty = ViewBindings.findChildViewById(rootView, id);
            if (lobbyEmpty == null) {
                break missingId;
            }

            id = R.id.lobby_list;
            LinearLayout lobbyList = ViewBindings.findChildViewById(rootView, id);
            if (lobbyList == null) {
                break missingId;
            }

            // No null check is needed, because rootView is non-null by contract. This cast sits
            // between the lobby_list and screen_lan_link lookups, so a root that is not a
            // LinearLayout fails only after thirty-five lookups have passed.
            LinearLayout root = (LinearLayout) rootView;

            // From here the lookups continue alphabetically with the screen_, tab_, traffic_ and
            // usage_ ids. Ten more remain, and each failure still exits through the same break.
            id = R.id.screen_lan_link;
            NestedScrollView screenLanLink = ViewBindings.findChildViewById(rootView, id);
            if (screenLanLink == null) {
                break missingId;
            }

            id = R.id.screen_lobby;
            SwipeRefreshLayout screenLobby = ViewBindings.findChildViewById(rootView, id);
            if (screenLobby == null) {
                break missingId;
            }

            id = R.id.screen_traffic;
            SwipeRefreshLayout screenTraffic = ViewBindings.findChildViewById(rootView, id);
            if (screenTraffic == null) {
                break missingId;
            }

            id = R.id.tab_lan_link;
            MaterialButton tabLanLink = ViewBindings.findChildViewById(rootView, id);
            if (tabLanLink == null) {
                break missingId;
            }

            id = R.id.tab_lobby;
            MaterialButton tabLobby = ViewBindings.findChildViewById(rootView, id);
            if (tabLobby == null) {
                break missingId;
            }

            id = R.id.tab_traffic;
            MaterialButton tabTraffic = ViewBindings.findChildViewById(rootView, id);
            if (tabTraffic == null) {
                break missingId;
            }

            id = R.id.traffic_scroll;
            NestedScrollView trafficScroll = ViewBindings.findChildViewById(rootView, id);
            if (trafficScroll == null) {
                break missingId;
            }

            id = R.id.usage_detail;
            TextView usageDetail = ViewBindings.findChildViewById(rootView, id);
            if (usageDetail == null) {
                break missingId;
            }

            id = R.id.usage_progress;
            ProgressBar usageProgress = ViewBindings.findChildViewById(rootView, id);
            if (usageProgress == null) {
                break missingId;
            }

            id = R.id.usage_remaining;
            TextView usageRemaining = ViewBindings.findChildViewById(rootView, id);
            if (usageRemaining == null) {
                break missingId;
            }

            // Reached only when every local holds a view. rootView is cast to LinearLayout again
            // for the private rootView field, so rootView and root end up as the same object.
            return new ActivityMainBinding((LinearLayout) rootView, accountName, btnInvite, btnLanguage, btnLogout,
                    inputLanRoom, lanHostLatency, lanHostLine, lanJoinLatency, lanJoinLine, lanNodeMenu,
                    lanPrerequisiteChevron, lanPrerequisiteDrawer, lanPrerequisiteHandle, lanPrerequisiteMinecraft,
                    lanPrerequisiteMinecraftStatus, lanPrerequisiteNotification, lanPrerequisiteNotificationStatus,
                    lanPrerequisiteOverlay, lanPrerequisiteOverlayStatus, lanPrerequisiteSummary, lanPrerequisiteWifi,
                    lanPrerequisiteWifiStatus, lanPrerequisites, lanRoleDetail, lanRoleHost, lanRoleJoin, lanRolePanel,
                    lanRoleTitle, lanRoomHelp, lanRoomVisibility, lanStatus, lanVirtualAddress, loading, lobbyEmpty,
                    lobbyList, root, screenLanLink, screenLobby, screenTraffic, tabLanLink, tabLobby, tabTraffic,
                    trafficScroll, usageDetail, usageProgress, usageRemaining);
        }
        // Resources.getResourceName turns the int id into package:type/entry form. For example, if
        // lan_status is absent, the message ends with id/lan_status, which tells a maintainer
        // which view the layout lacks.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
