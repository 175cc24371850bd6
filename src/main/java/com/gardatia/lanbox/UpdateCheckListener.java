package com.gardatia.lanbox;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;

/**
 * Completion of the Google Play required-update check. Starts the
 * immediate in-app update when one is available and otherwise continues
 * through {@link AppUpdateController#showManualUpdate}.
 */
public final class UpdateCheckListener implements OnSuccessListener<AppUpdateInfo>, OnFailureListener {

    private static final String TAG = "RequiredUpdate";

    public final AppUpdateController controller;
    public final String source;

    public UpdateCheckListener(AppUpdateController controller, String source) {
        this.controller = controller;
        this.source = source;
    }

    /**
     * Success callback. checking is cleared before any early return, so every completion
     * resets it, even one that is ignored.
     */
    @Override
    public void onSuccess(AppUpdateInfo info) {
        AppUpdateController c = controller;
        Activity host = c.activity;
        c.checking = false;
        // Nothing runs once the controller is disposed or the host is finishing or destroyed, and
        // showManualUpdate is not called either.
        if (c.disposed || host.isFinishing() || host.isDestroyed()) {
            return;
        }
        int status = info.updateAvailability();
        AppUpdateOptions options = AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE);
        String outcome = source;
        // Statuses other than 2 and 3 skip the update and continue with the original source.
        if (status != 2 && status != 3) {
            c.showManualUpdate(outcome);
            return;
        }
        if (c.disposed || host.isFinishing() || host.isDestroyed()) {
            return;
        }
        // When Play does not allow an immediate update there is nothing to launch, so the flow continues.
        if (!info.isUpdateTypeAllowed(options)) {
            Log.w(TAG, "Google Play did not allow an immediate update");
            c.showManualUpdate(outcome);
            return;
        }

        // Set before launching. Each path below that does not launch resets it to false before
        // proceeding.
        c.updateStarted = true;
        try {
            if (c.updateManager.startUpdateFlowForResult(info, c.updateLauncher, options)) {
                return;
            }
            c.updateStarted = false;
            c.showManualUpdate(outcome);
        } catch (RuntimeException e) {
            // A failure while launching the update falls back to continuing without it.
            c.updateStarted = false;
            Log.e(TAG, "Unable to start Google Play update", e);
            c.showManualUpdate(outcome);
        }
    }

    /**
     * Failure callback. It resets checking the same way, but only disposal stops showManualUpdate;
     * host state is not checked here.
     */
    @Override
    public void onFailure(Exception error) {
        AppUpdateController c = controller;
        c.checking = false;
        if (c.disposed) {
            return;
        }
        Log.w(TAG, "Unable to check Google Play update", error);
        c.showManualUpdate(source);
    }
}
