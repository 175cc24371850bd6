package com.gardatia.lanbox;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.appupdate.AppUpdateInfo;

import java.util.Objects;

/**
 * One runnable that branches on mode. Mode 0 reports a billing result to MainActivity, mode 1 runs
 * an update check. The same fields hold different
 * types depending on the mode.
 */
public final class DispatchRunnable implements Runnable {
    public final int mode;

    public final Object target;

    public final int intArg;

    public final Object firstArg;

    public final Object secondArg;
    public DispatchRunnable(Object sessionId, int eventType, String reason, String userId, int mode) {
        this.mode = mode;
        this.target = sessionId;
        this.intArg = eventType;
        this.firstArg = reason;
        this.secondArg = userId;
    }
    @Override
    public final void run() {
        boolean fromPlayStore;
        switch (this.mode) {
            case 0:
                BillingHost host = (BillingHost) this.target;
                String step = (String) this.firstArg;
                String message = (String) this.secondArg;
                MainActivity mainActivity = (MainActivity) host.activity;
                // The button is re-enabled for every result. Only codes other than 1 show an
                // error; code 1 returns silently.
                mainActivity.playPackBuyButton.setEnabled(true);
                int code = this.intArg;
                if (code != 1) {
                    mainActivity.queueBillingError(code, step, message);
                    return;
                }
                return;
            case 1:
                AppUpdateController appUpdateController = (AppUpdateController) this.target;
                String updateTag = (String) this.firstArg;
                String manualMessage = (String) this.secondArg;
                AppCompatActivity hostActivity = appUpdateController.activity;
                // Stops when the controller is cancelled or the activity is finishing or
                // destroyed. Every early exit clears checking so a later check can start.
                if (appUpdateController.disposed || hostActivity.isFinishing() || hostActivity.isDestroyed()) {
                    appUpdateController.checking = false;
                    return;
                }
                // intArg must be above 60 to continue. At 60 or less the check ends with no
                // prompt.
                if (60 >= this.intArg) {
                    appUpdateController.checking = false;
                    return;
                }
                try {
                    PackageManager packageManager = hostActivity.getPackageManager();
                    // API 30 and later reads getInstallSourceInfo, and older levels use
                    // getInstallerPackageName. Any lookup failure is treated as not installed from
                    // the Play Store.
                    String installerPackageName = Build.VERSION.SDK_INT >= 30 ? packageManager.getInstallSourceInfo(hostActivity.getPackageName()).getInstallingPackageName() : packageManager.getInstallerPackageName(hostActivity.getPackageName());
                    fromPlayStore = "com.android.vending".equals(installerPackageName);
                } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                    Log.w("RequiredUpdate", "Unable to determine install source", e);
                    fromPlayStore = false;
                }
                // Installs not from the Play Store get the manual update message instead of an
                // update info request.
                if (!fromPlayStore) {
                    appUpdateController.checking = false;
                    appUpdateController.showManualUpdate(manualMessage);
                    return;
                }
                Task<AppUpdateInfo> infoTask = appUpdateController.updateManager.getAppUpdateInfo();
                // Without the Play service the task fails (install error -9), so the failure
                // listener covers that path.
                UpdateCheckListener successListener = new UpdateCheckListener(appUpdateController, updateTag);
                infoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, successListener);
                infoTask.addOnFailureListener(new UpdateCheckListener(appUpdateController, updateTag));
                return;
        }
    }
}
