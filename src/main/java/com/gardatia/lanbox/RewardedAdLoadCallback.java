package com.gardatia.lanbox;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.cw;
import com.google.android.gms.internal.ads.lw;
import com.google.android.gms.internal.ads.nw;

public final class RewardedAdLoadCallback extends b4.b_2 {
    public final String adUnitId;
    public final String requestId;
    public final AdManager adManager;

    public RewardedAdLoadCallback(AdManager adManager, String adUnitId, String requestId) {
        this.adUnitId = adUnitId;
        this.requestId = requestId;
        this.adManager = adManager;
    }

    @Override
    public void a(o3.l_2 loadAdError) {
        // A load failure after release is ignored. Otherwise loading clears and the error is
        // shown.
        if (adManager.released) return;
        adManager.loading = false;
        adManager.showRewardError("Unable to load ad: " + (String) loadAdError.c);
    }

    @Override
    public void b(Object newInstance) {
        lw rewardedInstance = (lw) newInstance;
        // A late load after release is dropped rather than stored.
        if (adManager.released) return;
        adManager.loading = false;
        adManager.errorMessage = adUnitId;
        adManager.rewardedAd = rewardedInstance;
        adManager.initialized = false;
        String capturedId = requestId;
        String capturedUnitId = adUnitId;
        // A RemoteException is only logged. The loaded ad is still kept and used.
        try {
            cw internal = rewardedInstance.a;
            if (internal != null) {
                internal.u2(new nw(capturedId, capturedUnitId));
            }
        } catch (RemoteException e) {
            a4.l_2.i("#007 Could not call remote method.", e);
        }
        rewardedInstance.c.i = new com.google.ads.mediation.d(this);
        adManager.adState.g();
    }
}
