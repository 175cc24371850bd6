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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.internal.ads.lw;
import com.google.android.gms.internal.consent_sdk.b3_2;
import com.google.android.gms.internal.consent_sdk.e2_2;
import com.google.android.gms.internal.consent_sdk.e7_2;
import com.google.android.gms.internal.consent_sdk.h7_2;
import com.google.android.material.button.MaterialButton;

import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Click handlers of {@link MainActivity}. {@code action} selects the role.
 */
public final class MainActivityClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final int action;

    public MainActivityClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Any action above 16 lands in default, the store-page handler.
        switch (action) {
            case 0: {
                MainActivity a0 = activity;
                // Opens the overlay-permission settings only while drawing over other apps is not
                // allowed; otherwise the click does nothing.
                if (!Settings.canDrawOverlays(a0)) {
                    // The package: URI makes settings open this app's entry rather than the full
                    // list.
                    Intent i = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + a0.getPackageName()));
                    a0.overlayPermissionLauncher.n(i, null);
                }
                return;
            }
            case 1: {
                // suppressToggle swallows exactly one click and clears itself, so the following
                // click toggles normally.
                if (activity.suppressToggle) {
                    activity.suppressToggle = false;
                    return;
                }
                activity.setExpanded(!activity.expanded);
                return;
            }
            case 2: {
                // No node menu while LAN is active or a menu operation is busy.
                if (activity.lanActive || activity.menuBusy) {
                    return;
                }
                // An open menu is dismissed first, so only one node menu exists at a time.
                if (activity.nodeMenu != null) activity.nodeMenu.dismiss();
                LinearLayout panel = new LinearLayout(activity);
                panel.setOrientation(LinearLayout.VERTICAL);
                panel.setBackgroundResource(R.drawable.panel_bg);
                activity.nodeMenuContent = new LinearLayout(activity);
                activity.nodeMenuContent.setOrientation(LinearLayout.VERTICAL);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                panel.addView(activity.nodeMenuContent, new LinearLayout.LayoutParams(-1, -2));
                int width = activity.dp(176);
                // Focusable, so it takes key input and outside touches dismiss it.
                activity.nodeMenu = new PopupWindow(panel, width, -2, true);
                activity.nodeMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                activity.nodeMenu.setOutsideTouchable(true);
                activity.nodeMenu.setElevation(activity.dp(10));
                activity.nodeMenu.setOnDismissListener(new PopupDismissListener(activity));
                // Called only after the new nodeMenuContent and nodeMenu are in place.
                activity.rebuildNodeMenu();
                View anchor = (MaterialButton) activity.findViewById(R.id.lan_node_menu);
                // The x offset right-aligns the menu with the anchor: a 100 px anchor and 176 dp
                // at density 2 (352 px) give -252.
                activity.nodeMenu.showAsDropDown(anchor, anchor.getWidth() - width,
                        activity.dp(2));
                return;
            }
            case 3: {
                e6.b_2 builder = new e6.b_2(activity);
                builder.s(R.string.logout);
                f.c_2 params = (f.c_2) builder.k;
                params.f = params.a.getText(R.string.logout_confirm);
                params.i = params.a.getText(android.R.string.cancel);
                builder.r(R.string.logout, new DialogClickHandler(activity, 0));
                // Logout happens only from the confirm button, handled by DialogClickHandler
                // action 0; cancel just closes.
                builder.a().show();
                return;
            }
            case 4: {
                JSONObject inviteInfo = activity.inviteInfo;
                // With no invite info yet, this click only starts loading, and the popup needs
                // another click.
                if (inviteInfo == null) {
                    activity.loadInvite(false);
                    return;
                }
                String code = inviteInfo.optString("code");
                // optString yields an empty string for a missing key, so no code means no popup.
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
                        -1, -2);
                codeParams.setMargins(0, activity.dp(9), 0, 0);
                panel.addView(codeView, codeParams);
                int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
                // Up to 272 dp, but keeps 16 dp per side on narrow screens: a 280 dp screen gives
                // 248 dp.
                int width = Math.min(activity.dp(272), screenWidth - activity.dp(32));
                PopupWindow popup = new PopupWindow(panel, width, -2, true);
                popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popup.setElevation(activity.dp(10));
                popup.setOutsideTouchable(true);
                codeView.setOnClickListener(new InviteCodeCopyListener(activity,
                        code, popup));
                // getWidth returns the width given at construction, so the popup's right edge
                // lines up with the clicked view.
                popup.showAsDropDown(view, view.getWidth() - popup.getWidth(),
                        activity.dp(4));
                return;
            }
            case 5: {
                BillingManager manager = activity.billingManager;
                // Purchase clicks are ignored after the billing manager is disposed.
                if (manager.disposed) {
                    return;
                }
                // An empty account ID stops the purchase before any connection is attempted.
                if (manager.obfuscatedAccountId.isEmpty()) {
                    manager.host.log(3, "Purchase account", "The app server did not return a billing account ID. Refresh your account and try again.");
                    return;
                }
                // Marked pending before either branch, whether a connection is opened or products
                // are queried now.
                manager.purchaseFlowPending = true;
                z2.b_2 client = manager.billingClient;
                if (!client.A && !client.E()) {
                    manager.connect();
                } else {
                    manager.queryProducts();
                }
                return;
            }
            case 6: {
                RewardedAdState state = activity.adState;
                // loadRequested is set even when the ad cannot be shown now.
                state.loadRequested = true;
                // A reward still awaiting verification blocks showing another ad.
                if (state.initialized) {
                    state.showRewardError("The previous reward is still being verified.");
                    return;
                }
                lw ad = state.rewardedAd;
                if (ad == null) {
                    state.showRewardError("The video is not ready yet. Please try again shortly.");
                    // A new load starts only while pendingLoad is set.
                    if (state.pendingLoad) state.loadRewardedAd();
                    return;
                }
                // The host is told before the ad is shown.
                state.host.onAdShowing();
                ad.b(state.activity, new b3.b_2(2, state));
                return;
            }
            case 7: {
                RewardedAdState state = activity.adState;
                // Ignores clicks while the privacy form is already showing.
                if (state.privacyFormShowing) {
                    return;
                }
                MainActivity owner = state.activity;
                PrivacyFormDismissListener listener = new PrivacyFormDismissListener(state);
                com.google.android.gms.internal.consent_sdk.q_2 formLoader = (com.google.android.gms.internal.consent_sdk.q_2) ((e7_2) com.google.android.gms.internal.consent_sdk.d.r(owner).e)
                        .c();
                formLoader.getClass();
                com.google.android.gms.internal.consent_sdk.h0_2.a();
                b3_2 consentInfo = (b3_2) ((e7_2) com.google.android.gms.internal.consent_sdk.d.r(owner).h).c();
                // Every branch that does not show the form reports to the listener with its own
                // code, 0 to 3.
                if (consentInfo == null) {
                    com.google.android.gms.internal.consent_sdk.h0_2.a.post(new com.google.android.gms.internal.consent_sdk.o_2(listener, 0));
                } else if (consentInfo.c.c.get() != null || consentInfo.b() == 2) {
                    if (consentInfo.b() == 2) {
                        com.google.android.gms.internal.consent_sdk.h0_2.a.post(new com.google.android.gms.internal.consent_sdk.o_2(listener, 2));
                    } else {
                        com.google.android.gms.internal.consent_sdk.m_2 form = (com.google.android.gms.internal.consent_sdk.m_2) formLoader.d_2.get();
                        if (form == null) {
                            com.google.android.gms.internal.consent_sdk.h0_2.a.post(new com.google.android.gms.internal.consent_sdk.o_2(listener, 3));
                        } else {
                            form.a(owner, listener);
                            formLoader.b.execute(new com.google.android.gms.internal.consent_sdk.j_2(1, formLoader));
                        }
                    }
                } else {
                    com.google.android.gms.internal.consent_sdk.h0_2.a.post(new com.google.android.gms.internal.consent_sdk.o_2(listener, 1));
                    if (consentInfo.c()) {
                        boolean retryInProgress;
                        // A retry starts only if none is running, and the flag is set before the
                        // task is queued.
                        synchronized (consentInfo.e) {
                            retryInProgress = consentInfo.h;
                        }
                        if (!retryInProgress) {
                            synchronized (consentInfo.e) {
                                consentInfo.h = true;
                            }
                            com.google.android.gms.internal.consent_sdk.d requester = consentInfo.b;
                            q.b_2 requestParams = consentInfo.i;
                            e2_2 successListener = new e2_2(consentInfo);
                            e2_2 failureListener = new e2_2(consentInfo);
                            requester.getClass();
                            h7_2 retryTask = new h7_2(requester, owner, requestParams, successListener, failureListener, 0);
                            ((Executor) requester.c).execute(retryTask);
                            return;
                        }
                    }
                    // Reached whenever no retry was queued; logs the two conditions behind that.
                    boolean updateCalled = consentInfo.c();
                    boolean retryInProgress;
                    synchronized (consentInfo.e) {
                        retryInProgress = consentInfo.h;
                    }
                    Log.w("UserMessagingPlatform",
                            "Retry request is not executed. consentInfoUpdateHasBeenCalled=" + updateCalled
                            + ", retryRequestIsInProgress=" + retryInProgress);
                }
                return;
            }
            case 8: {
                // Only a host with a room code and no change pending may toggle. The service gets
                // the inverted value, and lanPublic is not changed here.
                if (activity.lanActive && "host".equals(activity.role) && !activity.roomCode.isEmpty() && !activity.publicChangePending) {
                    Intent intent = new Intent(activity, LanProxyService.class);
                    intent.setAction("com.gardatia.lanbox.LAN_PROXY_SET_PUBLIC");
                    intent.putExtra("lan_public", !activity.lanPublic);
                    activity.startService(intent);
                }
                return;
            }
            case 9: {
                AppUtils.launchMinecraft(activity);
                return;
            }
            case 10: {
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
                activity.setRole("host");
                return;
            }
            case 14: {
                activity.setRole("join");
                return;
            }
            case 15: {
                // Wi-Fi settings open only when no LAN address is found.
                if (activity.findLanAddress() == null) {
                    activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                }
                return;
            }
            case 16: {
                MainActivity a = activity;
                // Nothing to do once notifications are enabled.
                if (new b0.q_2(a).a.areNotificationsEnabled()) {
                    return;
                }
                // From API 33 the runtime permission is requested while it is not granted.
                // Otherwise, including when it is granted but notifications are disabled, the
                // settings screen opens.
                if (Build.VERSION.SDK_INT >= 33 && h8.b_2.d(a, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                    a.notificationPermissionLauncher.n("android.permission.POST_NOTIFICATIONS",
                            null);
                } else {
                    a.openNotificationSettings();
                }
                return;
            }
            default: {
                MainActivity a = activity;
                // The store page opens only when isMinecraftEnabled is false.
                if (!AppUtils.isMinecraftEnabled(a)) {
                    try {
                        Intent marketIntent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com." + "mojang.minecraftpe"));
                        // Pinned to the Play Store app. If no activity handles it, the same page
                        // opens over https.
                        marketIntent.setPackage("com.android.vending");
                        a.startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id="
                                        + "com.mojang.minecraftpe")));
                    }
                }
                return;
            }
        }
    }
}
