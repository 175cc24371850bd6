/*
 * Runs one of three deferred jobs chosen by mode, keeping their inputs in the generic fields
 * target, intArg, firstArg and secondArg and casting them back in run(). Mode 0 re-enables the buy
 * button on MainActivity and shows billing errors. Mode 1 continues an app-update check on an
 * AppUpdateController, choosing between a manual update message and an update-info request. Mode
 * 2, fixed by the second constructor, handles one upload attempt. The first constructor takes its
 * mode from the caller, so the argument types must match the branch that mode selects.
 */
package com.gardatia.lanbox;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.util.Objects;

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
    public DispatchRunnable(com.google.android.gms.internal.consent_sdk.d uploader, d3.i_2 transportContext, int attempt, Runnable runnable) {
        this.mode = 2;
        this.target = uploader;
        this.firstArg = transportContext;
        this.intArg = attempt;
        this.secondArg = runnable;
    }
    @Override
    public final void run() {
        boolean fromPlayStore;
        switch (this.mode) {
            case 0:
                androidx.fragment.app.i_2 host = (androidx.fragment.app.i_2) this.target;
                String step = (String) this.firstArg;
                String message = (String) this.secondArg;
                MainActivity mainActivity = (MainActivity) host.j;
                // The button is re-enabled in every outcome; only codes other than 1 show an
                // error, so code 1 ends silently.
                mainActivity.buyButton.setEnabled(true);
                int code = this.intArg;
                if (code != 1) {
                    mainActivity.showBillingError(code, step, message);
                    return;
                }
                return;
            case 1:
                AppUpdateController appUpdateController = (AppUpdateController) this.target;
                String updateTag = (String) this.firstArg;
                String manualMessage = (String) this.secondArg;
                f.i_2 hostActivity = (f.i_2) appUpdateController.activity;
                // Stops and clears checking if the check was cancelled or the activity is
                // finishing or destroyed, so no UI is touched on that activity.
                if (appUpdateController.cancelled || hostActivity.isFinishing() || hostActivity.isDestroyed()) {
                    appUpdateController.checking = false;
                    return;
                }
                // Continues only when intArg exceeds 60: a value of 60 stops here, 61 goes on.
                if (60 >= this.intArg) {
                    appUpdateController.checking = false;
                    return;
                }
                try {
                    PackageManager packageManager = hostActivity.getPackageManager();
                    // API 30 and later read the installer from getInstallSourceInfo, older
                    // versions from getInstallerPackageName; a failed lookup counts as not
                    // installed by the Play Store.
                    String installerPackageName = Build.VERSION.SDK_INT >= 30 ? packageManager.getInstallSourceInfo(hostActivity.getPackageName()).getInstallingPackageName() : packageManager.getInstallerPackageName(hostActivity.getPackageName());
                    fromPlayStore = "com.android.vending".equals(installerPackageName);
                } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                    Log.w("RequiredUpdate", "Unable to determine install source", e);
                    fromPlayStore = false;
                }
                // Anything not installed by com.android.vending gets the manual update message
                // instead of an update-info request.
                if (!fromPlayStore) {
                    appUpdateController.checking = false;
                    appUpdateController.showManualUpdate(manualMessage);
                    return;
                }
                t6.d updateManager = (t6.d) appUpdateController.updateManager;
                t6.h_2 updateService = updateManager.a;
                String packageName = updateManager.b.getPackageName();
                a4.g logger = t6.h_2.e;
                u6.n_2 serviceConnection = updateService.a;
                t5.i_2 infoTask;
                // Without a service connection a task is still produced, built from an error
                // object, so the listeners below are attached on both paths.
                if (serviceConnection == null) {
                    Object[] logArgs = {-9};
                    if (Log.isLoggable("PlayCore", 6)) {
                        Log.e("PlayCore", a4.g.e(logger.i, "onError(%d)", logArgs));
                    }
                    u4.m_2 error = new u4.m_2(-9);
                    infoTask = new t5.i_2();
                    infoTask.f(error);
                } else {
                    logger.c("requestUpdateInfo(%s)", packageName);
                    t5.f_2 completion = new t5.f_2();
                    t6.f_2 request = new t6.f_2(updateService, completion, packageName, completion);
                    t6.f_2 postedRequest = new t6.f_2(serviceConnection, completion, completion, request);
                    serviceConnection.a().post(postedRequest);
                    infoTask = completion.a;
                }
                // Two UpdateCheckListener instances carrying the same tag are attached to the
                // task.
                UpdateCheckListener successListener = new UpdateCheckListener(appUpdateController, updateTag);
                infoTask.b(t5.g.a, successListener);
                infoTask.a(new UpdateCheckListener(appUpdateController, updateTag));
                return;
            default:
                com.google.android.gms.internal.consent_sdk.d uploader = (com.google.android.gms.internal.consent_sdk.d) this.target;
                d3.i_2 transportContext = (d3.i_2) this.firstArg;
                int attempt = this.intArg;
                Runnable callback = (Runnable) this.secondArg;
                k3.f_2 guard = (k3.f_2) uploader.f;
                try {
                    k3.f_2 eventStore = (k3.f_2) uploader.c;
                    Objects.requireNonNull(eventStore);
                    guard.g(new j3.e_2(eventStore, 1));
                    // The active network from ConnectivityManager decides the path: with none, or
                    // one not connected, a job carrying the same context and attempt goes to
                    // guard.g; otherwise uploader.j runs the attempt now.
                    NetworkInfo activeNetworkInfo = ((ConnectivityManager) ((Context) uploader.a).getSystemService("connectivity")).getActiveNetworkInfo();
                    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                        guard.g(new j3.f_2(uploader, transportContext, attempt));
                    } else {
                        uploader.j(transportContext, attempt);
                    }
                } catch (l3.a_2 e) {
                    ((j5.e_2) uploader.d_2).x(transportContext, attempt + 1, false);
                } finally {
                    // Runs in finally, so the callback fires whether the attempt ran, was handed
                    // on or threw; an l3.a_2 exception additionally passes the context on with
                    // attempt + 1.
                    callback.run();
                }
        }
    }
}
