/*
 * Bundles a kind code with two untyped arguments so that one Runnable class can carry many
 * different deferred actions. run casts first and second to the types its kind expects and then
 * performs that action. The actions cover a lost relay network in LanProxyService, storing an
 * encrypted login token, UI-guarded activity callbacks, ad errors, typeface delivery, job
 * completion and forwarding results to fragment and view-model hosts. Creator and kind must agree,
 * because each branch casts without checking and a mismatched pair fails with ClassCastException.
 */
package com.gardatia.lanbox;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Network;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import fonts.FontCallback;
import tasks.LockedTask;
import credentials.FragmentHost;
import credentials.ResultValue;
import results.ErrorHolder;
import results.ResultHolder;
import outcomes.ResultWrapper;
import fragments.FragmentHolder;
import views.ViewTagger;
import viewmodels.ViewModelHolder;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

import org.json.JSONObject;

/** Runs one of several deferred callbacks, selected by {@code kind}. */
public final class CallbackTask implements Runnable {
    /**
     * Values 0 to 20 pick a case, and any other value falls to the default branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * kind sits between the two arguments, and both objects are stored as given; their types are
     * only checked by the casts in run.
     */
    public CallbackTask(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                LanProxyService service = (LanProxyService) first;
                Network lostNetwork = (Network) second;
                // Holding stateLock makes the active check, the network comparison and the field
                // resets one step relative to other code that locks on it.
                synchronized (service.stateLock) {
                    // Only react if the lost network is the one currently in use.
                    if (!service.isActive() || !lostNetwork.equals(service.relayNetwork)) {
                        // This break leaves the whole switch, so an inactive service or a
                        // different network also skips the peer reset, socket close and broadcast
                        // below.
                        break;
                    }
                    // sessionId is read before any field changes, so transitionState receives the
                    // session that was current when the loss was handled.
                    long sessionId = service.sessionId;
                    service.relayNetwork = null;
                    service.lastIpv4 = null;
                    service.localIpv4 = null;
                    service.relayReady = false;
                    service.transitionState(5, sessionId, "wifi-lost");
                }
                // These three calls run after the lock is released, so cleanup and broadcasting do
                // not hold stateLock.
                service.resetPeerEndpoints();
                service.closeTunnelSocket();
                service.broadcastStatus();
                break;
            }
            case 1: {
                LoginActivity activity = (LoginActivity) first;
                String credential = (String) second;
                int requestCode = LoginActivity.REQUEST_CODE;
                try {
                    // Any failure here, in encryption or in saving lands in the catch and reports
                    // result 1 instead of 0.
                    JSONObject data = AppUtils.googleLogin(credential, AppUtils.getInstallId(activity), "");
                    SharedPreferences secure = activity.getSharedPreferences("lanbox_secure", 0);
                    String plainToken = data.getString("token");
                    // Mode 1 is ENCRYPT_MODE; with no IV supplied, GCM has the provider generate
                    // one, which is why getIV is read and stored next to the ciphertext.
                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    cipher.init(1, androidx.fragment.app.i_2.k());
                    byte[] encrypted = cipher.doFinal(plainToken.getBytes(StandardCharsets.UTF_8));
                    // Stored as "<iv>.<ciphertext>", both Base64 without line wraps.
                    String encryptedToken = Base64.encodeToString(cipher.getIV(), 2) + "." + Base64.encodeToString(encrypted, 2);
                    // apply writes asynchronously, so the success result is posted without waiting
                    // for the disk write.
                    secure.edit().putString("token", encryptedToken).apply();
                    activity.runIfAlive(new LoginResult(activity, 0));
                } catch (Exception error) {
                    Log.e("LoginActivity", "Google token exchange failed", error);
                    activity.runIfAlive(new LoginResult(activity, 1));
                }
                break;
            }
            case 2: {
                LoginActivity activity = (LoginActivity) first;
                Runnable action = (Runnable) second;
                int requestCode = LoginActivity.REQUEST_CODE;
                // The action is dropped silently when canUpdateUi is false.
                if (activity.canUpdateUi()) {
                    action.run();
                }
                break;
            }
            case 3: {
                LoginActivity activity = (LoginActivity) first;
                Exception error = (Exception) second;
                int requestCode = LoginActivity.REQUEST_CODE;
                activity.setLoading(false);
                // Only an HttpStatusException with status 401 shows login_invalid; status 500 or
                // any other exception type shows network_error.
                AppUtils.showSnackbar(activity, activity.getString((error instanceof HttpStatusException && ((HttpStatusException) error).statusCode == 401) ? R.string.login_invalid : R.string.network_error), 0);
                break;
            }
            case 4: {
                MainActivity activity = (MainActivity) first;
                Runnable action = (Runnable) second;
                int requestCode = MainActivity.REQUEST_CODE;
                if (activity.canUpdateUi()) {
                    action.run();
                }
                break;
            }
            case 5: {
                RegisterActivity activity = (RegisterActivity) first;
                Runnable action = (Runnable) second;
                int requestCode = RegisterActivity.REQUEST_CODE;
                if (activity.canUpdateUi()) {
                    action.run();
                }
                break;
            }
            case 6: {
                AdManager manager = (AdManager) first;
                Exception error = (Exception) second;
                // A released manager ignores the error instead of showing it.
                if (!manager.released) {
                    manager.showRewardError(error.getMessage());
                }
                break;
            }
            case 7:
                ((FontCallback) first).deliverTypeface((Typeface) second);
                break;
            case 8: {
                LockedTask lockedTask = (LockedTask) first;
                Runnable action = (Runnable) second;
                // finally runs onTaskFinished even when action throws, and the exception still
                // propagates out of run afterwards.
                try {
                    action.run();
                } finally {
                    lockedTask.onTaskFinished();
                }
                break;
            }
            case 9: {
                JobService service = (JobInfoSchedulerService) first;
                JobParameters params = (JobParameters) second;
                int schedulerConstant = JobInfoSchedulerService.i;
                // Passing false for wantsReschedule tells JobScheduler the job is done and should
                // not be retried.
                service.jobFinished(params, false);
                break;
            }
            case 10:
                // Kinds 10 and 11 hand a ResultWrapper or an exception to static handlers on
                // CredentialProviderPlayServicesImpl.
                CredentialProviderPlayServicesImpl.$r8$lambda$EfEsA0oxTYc7AqOZZSNy2cLCz_o((FragmentHost) first, (ResultWrapper) second);
                break;
            case 11:
                CredentialProviderPlayServicesImpl.$r8$lambda$AS0yfz0pVQO1Ewzm5zGeHqWtm6I((FragmentHost) first, (Exception) second);
                break;
            case 12:
                ((androidx.fragment.app.i_2) ((FragmentHost) first)).m(second);
                break;
            case 13:
                ((androidx.fragment.app.i_2) ((FragmentHost) first)).o((ResultValue) second);
                break;
            case 14: {
                FragmentHolder fragmentHolder = (FragmentHolder) first;
                ResultValue resultValue = (ResultValue) second;
                ((androidx.fragment.app.i_2) fragmentHolder.getHost()).o(resultValue);
                break;
            }
            case 15: {
                FragmentHolder fragmentHolder = (FragmentHolder) first;
                ResultWrapper resultWrapper = (ResultWrapper) second;
                ((androidx.fragment.app.i_2) fragmentHolder.getHost()).m(resultWrapper.result);
                break;
            }
            case 16: {
                FragmentHolder fragmentHolder = (FragmentHolder) first;
                ResultHolder resultHolder = (ResultHolder) second;
                ((androidx.fragment.app.i_2) fragmentHolder.getHost()).m(resultHolder);
                break;
            }
            case 17: {
                ViewTagger viewTagger = (ViewTagger) first;
                View[] views = (View[]) second;
                int timestampKey = viewTagger.timestampKey;
                // A key of -1 disables stamping; otherwise each view gets its own System.nanoTime
                // reading.
                if (timestampKey != -1) {
                    for (View view : views) {
                        view.setTag(timestampKey, Long.valueOf(System.nanoTime()));
                    }
                }
                // Clearing runs after stamping, so if clearKey equals timestampKey the tag ends up
                // null.
                if (viewTagger.clearKey != -1) {
                    for (View view : views) {
                        view.setTag(viewTagger.clearKey, null);
                    }
                }
                break;
            }
            case 18: {
                ViewModelHolder viewModelHolder = (ViewModelHolder) first;
                ResultWrapper resultWrapper = (ResultWrapper) second;
                ((androidx.fragment.app.i_2) viewModelHolder.getHost()).m(resultWrapper.result);
                break;
            }
            case 19: {
                ViewModelHolder viewModelHolder = (ViewModelHolder) first;
                ResultValue resultValue = (ResultValue) second;
                ((androidx.fragment.app.i_2) viewModelHolder.getHost()).o(resultValue);
                break;
            }
            case 20: {
                ViewModelHolder viewModelHolder = (ViewModelHolder) first;
                ErrorHolder errorHolder = (ErrorHolder) second;
                ((androidx.fragment.app.i_2) viewModelHolder.getHost()).m(errorHolder);
                break;
            }
            default: {
                // Any kind not matched above, including negative values, lands here and must carry
                // a ViewModelHolder and a ResultHolder.
                ViewModelHolder viewModelHolder = (ViewModelHolder) first;
                ResultHolder resultHolder = (ResultHolder) second;
                ((androidx.fragment.app.i_2) viewModelHolder.getHost()).m(resultHolder);
                break;
            }
        }
    }
}
