package com.gardatia.lanbox;

import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Required-update check of the login and main screens. check() asks the server for the minimum
 * version (UpdateCheckRunnable) and, above this app's, UpdateResultRunnable starts the update: a
 * Play install through the in-app immediate update (UpdateCheckListener), any other install, or a
 * Play update that cannot start, through a blocking dialog that opens the download URL.
 */
public final class AppUpdateController {
    private static final String TAG = "RequiredUpdate";

    public final AppCompatActivity activity;
    public final ActivityResultLauncher<IntentSenderRequest> updateLauncher;
    public final AppUpdateManager updateManager;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public boolean disposed;
    public boolean checking;
    public boolean updateStarted;
    public AlertDialog dialog;

    public AppUpdateController(AppCompatActivity activity, ActivityResultLauncher<IntentSenderRequest> updateLauncher) {
        this.activity = activity;
        this.updateLauncher = updateLauncher;
        updateManager = AppUpdateManagerFactory.create(activity);
    }

    /** Runs one check at a time, and none while the Play update runs or the dialog is up. */
    public void check() {
        if (disposed || checking || updateStarted || dialog != null) return;
        checking = true;
        executor.execute(new UpdateCheckRunnable(this, 0));
    }

    /** Shows the blocking update dialog; its button opens the URL (DialogShowListener). */
    public void showManualUpdate(String url) {
        dialog = new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.update_required_title)
                .setMessage(R.string.update_required_message)
                .setPositiveButton(R.string.update_required_action, null)
                .setCancelable(false)
                .create();
        dialog.setOnShowListener(new DialogShowListener(this, url));
        dialog.show();
    }

    /** Result of the Play update flow. A cancelled update is asked for again by the check on resume. */
    public void onActivityResult(int resultCode, boolean ok) {
        updateStarted = false;
        if (!ok) Log.w(TAG, "Google Play update ended with result " + resultCode);
    }
}
