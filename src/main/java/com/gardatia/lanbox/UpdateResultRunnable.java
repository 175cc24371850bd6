package com.gardatia.lanbox;

import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.appupdate.AppUpdateInfo;

/**
 * Update check result on the UI thread: above this app's version, a Play install asks Play for the
 * update, any other install gets the manual update. The trailing int is the caller's kind (1).
 */
public final class UpdateResultRunnable implements Runnable {
    public final AppUpdateController appUpdateController;
    public final int minimumVersionCode;
    public final String playUrl;
    public final String apkUrl;

    public UpdateResultRunnable(AppUpdateController appUpdateController, int minimumVersionCode, String playUrl, String apkUrl, int kind) {
        this.appUpdateController = appUpdateController;
        this.minimumVersionCode = minimumVersionCode;
        this.playUrl = playUrl;
        this.apkUrl = apkUrl;
    }

    @Override
    public final void run() {
        boolean fromPlayStore;
        AppCompatActivity hostActivity = appUpdateController.activity;
        // Stops when the controller is cancelled or the activity is finishing or
        // destroyed. Every early exit clears checking so a later check can start.
        if (appUpdateController.disposed || hostActivity.isFinishing() || hostActivity.isDestroyed()) {
            appUpdateController.checking = false;
            return;
        }
        // minimumVersionCode must be above 60 to continue. At 60 or less the check ends with no
        // prompt.
        if (60 >= this.minimumVersionCode) {
            appUpdateController.checking = false;
            return;
        }
        try {
            PackageManager packageManager = hostActivity.getPackageManager();
            // API 30 and later reads getInstallSourceInfo, and older levels use
            // getInstallerPackageName. Any lookup failure is treated as not installed from
            // the Play Store.
            String installerPackageName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? packageManager.getInstallSourceInfo(hostActivity.getPackageName()).getInstallingPackageName() : packageManager.getInstallerPackageName(hostActivity.getPackageName());
            fromPlayStore = "com.android.vending".equals(installerPackageName);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Log.w("RequiredUpdate", "Unable to determine install source", e);
            fromPlayStore = false;
        }
        // Installs not from the Play Store get the manual update message instead of an
        // update info request.
        if (!fromPlayStore) {
            appUpdateController.checking = false;
            appUpdateController.showManualUpdate(apkUrl);
            return;
        }
        Task<AppUpdateInfo> infoTask = appUpdateController.updateManager.getAppUpdateInfo();
        // Without the Play service the task fails (install error -9), so the failure
        // listener covers that path.
        UpdateCheckListener successListener = new UpdateCheckListener(appUpdateController, playUrl);
        infoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, successListener);
        infoTask.addOnFailureListener(new UpdateCheckListener(appUpdateController, playUrl));
    }
}
