/*
 * Handles every click on MainActivity, with one instance per button and the fixed action code
 * choosing the branch in onClick. Each branch reads or changes state held by the activity or its
 * billing and ad managers, such as lanActive, role, the node menu popup and purchaseFlowPending.
 * Some branches build popups in code. Others start services, settings screens or permission
 * requests, and some only call activity methods such as showPage or selectRole.
 */
package com.gardatia.lanbox;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.ump.UserMessagingPlatform;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Click handlers of {@link MainActivity}. {@code action} selects the role.
 */
public final class MainActivityClickListener implements View.OnClickListener {

    public final MainActivity activity;
    /**
     * Fixed at construction. Codes 0 to 16 have their own branches, and any other value falls to
     * the default branch.
     */
    public final int action;

    public MainActivityClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                // Only asks when the overlay permission is missing; once it is granted, this click
                // does nothing. The settings screen for this package is opened through the
                // activity's overlaySettingsLauncher, which receives the result.
                if (!Settings.canDrawOverlays(activity)) {
                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + activity.getPackageName()));
                    activity.overlaySettingsLauncher.launch(intent, null);
                }
                return;
            }
            case 1: {
                // handleDragging swallows exactly one click and clears itself, so the following
                // click toggles normally.
                if (activity.handleDragging) {
                    activity.handleDragging = false;
                    return;
                }
                activity.setPrerequisitesExpanded(!activity.prerequisitesExpanded);
                return;
            }
            case 2: {
                // No node menu while LAN is active or starting.
                if (activity.lanActive || activity.lanStarting) {
                    return;
                }
                // Any menu still open is dismissed first, so nodeMenuWindow only ever holds one
                // node menu at a time.
                if (activity.nodeMenuWindow != null) activity.nodeMenuWindow.dismiss();
                LinearLayout panel = new LinearLayout(activity);
                panel.setOrientation(LinearLayout.VERTICAL);
                panel.setBackgroundResource(R.drawable.panel_bg);
                activity.nodeMenuList = new LinearLayout(activity);
                activity.nodeMenuList.setOrientation(LinearLayout.VERTICAL);
                panel.addView(activity.nodeMenuList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                int width = activity.dp(176);
                // The true flag makes the popup focusable. Together with the transparent
                // background and the outside-touch setting, this lets a tap outside close it and
                // fire PopupDismissListener.
                activity.nodeMenuWindow = new PopupWindow(panel, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                activity.nodeMenuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                activity.nodeMenuWindow.setOutsideTouchable(true);
                activity.nodeMenuWindow.setElevation(activity.dp(10));
                activity.nodeMenuWindow.setOnDismissListener(new PopupDismissListener(activity));
                // Called only after the new nodeMenuList and nodeMenuWindow are in place.
                activity.renderNodeMenu();
                View anchor = activity.findViewById(R.id.lan_node_menu);
                // The x offset right-aligns the menu with the anchor. For example, a 48 dp anchor
                // and a 176 dp menu give 48 - 176 = -128 dp, which shifts the popup left; the y
                // offset leaves a 2 dp gap below.
                activity.nodeMenuWindow.showAsDropDown(anchor, anchor.getWidth() - width,
                        activity.dp(2));
                return;
            }
            case 3: {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                builder.setTitle(R.string.logout);
                builder.setMessage(R.string.logout_confirm);
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.setPositiveButton(R.string.logout, new DialogClickHandler(activity, 0));
                builder.show();
                return;
            }
            case 4: {
                JSONObject inviteInfo = activity.dashboard;
                // Without dashboard data, the click only starts a load and shows nothing, so the
                // user has to click again once the data is there.
                if (inviteInfo == null) {
                    activity.loadDashboard(false);
                    return;
                }
                String code = inviteInfo.optString("code");
                // optString yields an empty string when the key is absent, so a dashboard without
                // a code shows no popup.
                if (code.isEmpty()) return;
                LinearLayout panel = new LinearLayout(activity);
                panel.setOrientation(LinearLayout.VERTICAL);
                panel.setPadding(activity.dp(14), activity.dp(12), activity.dp(14), activity.dp(12));
                panel.setBackgroundResource(R.drawable.panel_bg);
                panel.addView(activity.createLabel(17, activity.getString(R.string.invite_friends), false));
                TextView reward = activity.createLabel(10, activity.getString(R.string.invite_reward_summary), false);
                reward.setTextColor(activity.getColor(R.color.muted));
                reward.setPadding(0, activity.dp(3), 0, 0);
                panel.addView(reward);
                TextView codeView = activity.createLabel(20, code, true);
                codeView.setGravity(Gravity.CENTER);
                codeView.setLetterSpacing(0.14f);
                codeView.setTypeface(Typeface.MONOSPACE);
                codeView.setPadding(activity.dp(10), activity.dp(9), activity.dp(10), activity.dp(9));
                codeView.setBackgroundResource(R.drawable.invite_code_flat);
                codeView.setContentDescription(activity.getString(R.string.invite_copy));
                codeView.setClickable(true);
                codeView.setFocusable(true);
                LinearLayout.LayoutParams codeParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                codeParams.setMargins(0, activity.dp(9), 0, 0);
                panel.addView(codeView, codeParams);
                int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
                // Caps the popup at 272 dp while keeping 16 dp clear on each side of narrow
                // screens. On a 360 dp screen the width is min(272, 328) = 272 dp; on a 280 dp
                // screen it is min(272, 248) = 248 dp.
                int width = Math.min(activity.dp(272), screenWidth - activity.dp(32));
                PopupWindow popup = new PopupWindow(panel, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popup.setElevation(activity.dp(10));
                popup.setOutsideTouchable(true);
                // The copy listener is created after the popup, so it can be handed both the code
                // and this same window.
                codeView.setOnClickListener(new InviteCodeCopyListener(activity,
                        code, popup));
                // popup.getWidth() returns the width passed to the constructor, so this
                // right-aligns the popup with the clicked view, 4 dp below it.
                popup.showAsDropDown(view, view.getWidth() - popup.getWidth(),
                        activity.dp(4));
                return;
            }
            case 5: {
                BillingManager manager = activity.billingManager;
                // A disposed manager ignores the click entirely.
                if (manager.disposed) {
                    return;
                }
                // Without an account ID, the purchase is refused with a logged message, and
                // purchaseFlowPending stays unset.
                if (manager.obfuscatedAccountId.isEmpty()) {
                    manager.host.log(3, "Purchase account", "The app server did not return a billing account ID. Refresh your account and try again.");
                    return;
                }
                // The flag is raised before either path, so it is already set whether the client
                // first has to connect or can query products at once.
                manager.purchaseFlowPending = true;
                com.android.billingclient.api.BillingClient client = manager.billingClient;
                if (!client.isReady()) {
                    manager.connect();
                } else {
                    manager.queryProducts();
                }
                return;
            }
            case 6: {
                AdManager adManager = activity.rewardAdManager;
                // showRequested is set even when the ad cannot be shown now.
                adManager.showRequested = true;
                // While initialized is set, a new show is refused with the verification message,
                // so a second reward is not started on top of one still pending.
                if (adManager.initialized) {
                    adManager.showRewardError("The previous reward is still being verified.");
                    return;
                }
                RewardedAd ad = adManager.rewardedAd;
                if (ad == null) {
                    adManager.showRewardError("The video is not ready yet. Please try again shortly.");
                    // A new load starts only while adsInitialized is set.
                    if (adManager.adsInitialized) adManager.loadRewardedAd();
                    return;
                }
                // The activity is notified before the ad is shown, and RewardEarnedListener
                // receives the reward callback from show.
                adManager.activity.onAdShowing();
                ad.show(adManager.activity, new RewardEarnedListener(adManager));
                return;
            }
            case 7: {
                AdManager adManager = activity.rewardAdManager;
                // The flag blocks a second privacy form while one is showing, and it is set before
                // the form is requested.
                if (adManager.privacyFormShowing) {
                    return;
                }
                PrivacyOptionsErrorHandler listener = new PrivacyOptionsErrorHandler(adManager);
                adManager.privacyFormShowing = true;
                UserMessagingPlatform.showPrivacyOptionsForm(adManager.activity, listener);
                return;
            }
            case 8: {
                // Only a host with a room code and no change pending may toggle. The service gets
                // the inverted value, and roomPublic is not changed here.
                if (activity.lanActive && "host".equals(activity.role) && !activity.roomCode.isEmpty() && !activity.visibilityUpdating) {
                    Intent intent = new Intent(activity, LanProxyService.class);
                    intent.setAction("com.gardatia.lanbox.LAN_PROXY_SET_PUBLIC");
                    intent.putExtra("lan_public", !activity.roomPublic);
                    activity.startService(intent);
                }
                return;
            }
            case 9: {
                AppUtils.showLanguageDialog(activity);
                return;
            }
            case 10: {
                // Codes 10, 11 and 12 map to pages 0, 1 and 2.
                activity.showPage(0);
                return;
            }
            case 11: {
                activity.showPage(1);
                return;
            }
            case 12: {
                activity.showPage(2);
                return;
            }
            case 13: {
                // Codes 13 and 14 pick the host and join roles.
                activity.selectRole("host");
                return;
            }
            case 14: {
                activity.selectRole("join");
                return;
            }
            case 15: {
                // The Wi-Fi settings screen opens only when findWifiNetwork returns null; when a
                // network is found, the click does nothing.
                if (activity.findWifiNetwork() == null) {
                    activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                }
                return;
            }
            case 16: {
                // If notifications are already enabled, nothing happens.
                if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                    return;
                }
                // On Android 13 and later, the runtime POST_NOTIFICATIONS permission is requested
                // when it is not granted. On older versions, or when the permission is granted but
                // notifications are still off, showNotificationPermissionDialog is called instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                    activity.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS",
                            null);
                } else {
                    activity.showNotificationPermissionDialog();
                }
                return;
            }
            default: {
                // Default branch for any code not listed above. It opens the store listing only
                // when the AppUtils check returns false, and otherwise does nothing.
                if (!AppUtils.isMinecraftEnabled(activity)) {
                    try {
                        Intent marketIntent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com." + "mojang.minecraftpe"));
                        // setPackage limits the intent to the Play Store app. When that app is
                        // missing, ActivityNotFoundException sends the user to the same listing on
                        // the web instead.
                        marketIntent.setPackage("com.android.vending");
                        activity.startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id="
                                        + "com.mojang.minecraftpe")));
                    }
                }
                return;
            }
        }
    }
}
