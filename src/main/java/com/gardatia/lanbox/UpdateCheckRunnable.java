package com.gardatia.lanbox;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

/**
 * Kind 0 checks the required version on a worker thread. Any other kind clears controller.checking.
 */
public final class UpdateCheckRunnable implements Runnable {
    public final int kind;
    public final AppUpdateController controller;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    Activity activity = controller.activity;
                    try {
                        // Uses 3-second timeouts. A missing field makes getInt or getString throw,
                        // which takes the failure path below.
                        JSONObject info = AppUtils.sendJsonRequest("GET", "/api/mobile/version", null, null, 3000, 3000);
                        int minimumVersionCode = info.getInt("minimumVersionCode");
                        String apkUrl = info.getString("apkUrl");
                        String playUrl = info.getString("playUrl");
                        // Hands the minimum version code and both URLs to UpdateResultRunnable on
                        // the UI thread.
                        activity.runOnUiThread(new UpdateResultRunnable(controller, minimumVersionCode, playUrl, apkUrl, 1));
                    } catch (Exception e) {
                        Log.w("RequiredUpdate", "Unable to check sideload update", e);
                        // On failure, kind 1 is posted so the checking flag is cleared on the UI
                        // thread.
                        activity.runOnUiThread(new UpdateCheckRunnable(controller, 1));
                    }
                    return;
                }
            default:
                // Clearing checking lets a later check start.
                this.controller.checking = false;
                return;
        }
    }

    public UpdateCheckRunnable(AppUpdateController appUpdateController, int kind) {
        this.kind = kind;
        this.controller = appUpdateController;
    }
}
