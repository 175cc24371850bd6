package com.gardatia.lanbox;

import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.internal.ads.av1;
import com.google.android.gms.internal.ads.lw;
import com.google.android.gms.internal.ads.sf0;
import com.google.android.gms.internal.ads.xl;
import com.google.android.gms.internal.ads.zm;
import com.google.android.gms.internal.ads.zr;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import v3.e2_2;
import v3.f2_2;
import v3.g2_2;

/**
 * Holds the rewarded-ad lifecycle. The flags keep loads from overlapping and stop work after
 * release.
 */
public final class AdManager {
    private static final String TAG = "RewardedAdManager";

    public final MainActivity activity;
    public final av1 adState;
    /**
     * A single thread runs the loads one after another.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public lw rewardedAd;
    public boolean initialized;
    public boolean loading;
    public boolean showRequested;
    public boolean pendingLoad;
    public boolean released;
    public String adUnitId = "";
    public String errorMessage = "";

    public AdManager(MainActivity activity, av1 adState) {
        this.activity = activity;
        this.adState = adState;
    }

    /**
     * Does nothing after release. The user sees a dialog only when they asked to show an ad;
     * otherwise the failure is only logged. In that logged case only a null message is replaced,
     * not an empty one.
     */
    public final void showRewardError(String message) {
        if (released) return;
        loading = false;
        adState.g();
        if (!showRequested) {
            Log.w(TAG, message == null ? "Rewarded ad failed." : message);
            return;
        }
        showRequested = false;
        if (message == null || message.isEmpty()) message = "Rewarded ad failed.";
        MainActivity host = (MainActivity) adState.k;
        if (host.isActive()) {
            e6.b_2 dialog = new e6.b_2(host);
            dialog.s(R.string.ad_reward_error_title);
            ((f.c_2) dialog.k).f = message;
            dialog.r(android.R.string.ok, null);
            dialog.a().show();
        }
    }

    public final void initializeAds() {
        MainActivity activity = this.activity;
        AdManagerRef listener = new AdManagerRef(this);
        g2_2 manager = g2_2.d();
        // If initialization is already running, the listener is queued and notified later. If it
        // has finished, the ad loads at once. Otherwise this call marks initialization as started
        // and does it itself.
        synchronized (manager.d) {
            if (manager.f) {
                manager.e.add(listener);
                return;
            }
            if (manager.g) {
                manager.e();
                if (!released) {
                    initialized = true;
                    loadRewardedAd();
                }
                return;
            }
            manager.f = true;
            manager.e.add(listener);
        }
        // Initialization stops here when there is no activity, after the in-progress flag has
        // already been set.
        if (activity == null) {
            androidx.activity.d.z("Context cannot be null.");
            return;
        }
        synchronized (manager.h) {
            try {
                manager.b(activity);
                v3.f1_2 client = manager.i;
                if (client != null) {
                    client.N3(new sf0(1, manager));
                    manager.i.K3(new zr());
                }
            } catch (RemoteException e) {
                a4.l_2.g("MobileAdsSettingManager initialization failed", e);
            }
            xl.a(activity);
            // These flags decide whether initialization runs on a background executor or on the
            // calling thread.
            if ((Boolean) zm.a.q() && (Boolean) v3.r_2.e.c.a(xl.Bc)) {
                a4.l_2.a("Initializing on bg thread");
                a4.c_2.a.execute(new f2_2(manager, 1));
            } else if ((Boolean) zm.b.q()) {
                if ((Boolean) v3.r_2.e.c.a(xl.Bc)) {
                    a4.c_2.b.execute(new f2_2(manager, 0));
                } else {
                    a4.l_2.a("Initializing on calling thread");
                    manager.c();
                }
            } else {
                a4.l_2.a("Initializing on calling thread");
                manager.c();
            }
            manager.a = new e2_2(activity, o3.b_2.INTERSTITIAL);
            manager.b = new e2_2(activity, o3.b_2.REWARDED);
            manager.c = new e2_2(activity, o3.b_2.APP_OPEN_AD);
        }
    }

    public final void loadRewardedAd() {
        // At most one load runs at a time, and none starts while an ad is already held.
        if (released || loading || rewardedAd != null) return;
        loading = true;
        adState.g();
        executor.execute(new RewardTask(this, 4));
    }

}
