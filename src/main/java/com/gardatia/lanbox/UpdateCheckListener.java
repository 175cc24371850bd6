package com.gardatia.lanbox;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Completion of the Google Play required-update check. Starts the
 * immediate in-app update when one is available and otherwise opens the
 * blocking manual-update dialog ({@link AppUpdateController#showManualUpdate})
 * with the Play URL.
 */
public final class UpdateCheckListener implements OnSuccessListener<AppUpdateInfo>, OnFailureListener {

    private static final String TAG = "RequiredUpdate";

    public final AppUpdateController controller;
    public final String playUrl;

    public UpdateCheckListener(AppUpdateController controller, String playUrl) {
        this.controller = controller;
        this.playUrl = playUrl;
    }

    /**
     * Success callback. checking is cleared before any early return, so every completion
     * resets it, even one that is ignored.
     */
    @Override
    public void onSuccess(AppUpdateInfo info) {
        Activity host = controller.activity;
        controller.checking = false;
        // Nothing runs once the controller is disposed or the host is finishing or destroyed, and
        // showManualUpdate is not called either.
        if (controller.disposed || host.isFinishing() || host.isDestroyed()) {
            return;
        }
        int status = info.updateAvailability();
        AppUpdateOptions options = AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE);
        // Unless an update is available or already in progress, the in-app update is skipped and
        // the manual-update dialog opens with the Play URL.
        if (status != UpdateAvailability.UPDATE_AVAILABLE && status != UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            controller.showManualUpdate(playUrl);
            return;
        }
        if (controller.disposed || host.isFinishing() || host.isDestroyed()) {
            return;
        }
        // When Play does not allow an immediate update there is nothing to launch, so the
        // manual-update dialog opens with the Play URL.
        if (!info.isUpdateTypeAllowed(options)) {
            Log.w(TAG, "Google Play did not allow an immediate update");
            controller.showManualUpdate(playUrl);
            return;
        }

        // Set before launching. Each path below that does not launch resets it to false before
        // proceeding.
        controller.updateStarted = true;
        try {
            if (controller.updateManager.startUpdateFlowForResult(info, controller.updateLauncher, options)) {
                return;
            }
            controller.updateStarted = false;
            controller.showManualUpdate(playUrl);
        } catch (RuntimeException e) {
            // A failure while launching the update falls back to the manual-update dialog.
            controller.updateStarted = false;
            Log.e(TAG, "Unable to start Google Play update", e);
            controller.showManualUpdate(playUrl);
        }
    }

    /**
     * Failure callback. It resets checking the same way, but only disposal stops showManualUpdate;
     * host state is not checked here.
     */
    @Override
    public void onFailure(Exception error) {
        controller.checking = false;
        if (controller.disposed) {
            return;
        }
        Log.w(TAG, "Unable to check Google Play update", error);
        controller.showManualUpdate(playUrl);
    }
}
