package com.gardatia.lanbox;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.util.Log;

import androidx.activity.result.IntentSenderRequest;

/**
 * Completion of the Google Play required-update check. Starts the
 * immediate in-app update when one is available and otherwise continues
 * through {@link AppUpdateController#proceed}.
 */
public final class UpdateCheckListener implements t5.d, t5.c_2 {

    private static final String TAG = "RequiredUpdate";

    public final AppUpdateController controller;
    public final String source;

    public UpdateCheckListener(AppUpdateController controller, String source) {
        this.controller = controller;
        this.source = source;
    }

    /**
     * Success callback. updateInProgress is cleared before any early return, so every completion
     * resets it, even one that is ignored.
     */
    @Override
    public void b(Object value) {
        t6.a_2 info = (t6.a_2) value;
        AppUpdateController c = controller;
        Activity host = (f.i_2) c.host;
        c.updateInProgress = false;
        // Nothing runs once the controller is disposed or the host is finishing or destroyed, and
        // proceed is not called either.
        if (c.disposed || host.isFinishing() || host.isDestroyed()) {
            return;
        }
        int status = info.a;
        PendingIntent resolution = info.b;
        String outcome = source;
        // Statuses other than 2 and 3 skip the update and continue with the original source.
        if (status != 2 && status != 3) {
            c.proceed(outcome);
            return;
        }
        if (c.disposed || host.isFinishing() || host.isDestroyed()) {
            return;
        }
        // Options for an immediate update; both required properties are always set.
        byte flags = (byte) ((byte) (0 | 1) | 2);
        if (flags != 3) {
            StringBuilder missing = new StringBuilder();
            if ((flags & 1) == 0) {
                missing.append(" appUpdateType");
            }
            if ((flags & 2) == 0) {
                missing.append(" allowAssetPackDeletion");
            }
            androidx.activity.d.y("Missing required properties:".concat(missing.toString()));
            return;
        }
        // Without a resolution intent there is nothing to launch, so the flow continues.
        if (resolution == null) {
            Log.w(TAG, "Google Play did not allow an immediate update");
            c.proceed(outcome);
            return;
        }

        // Set before launching. Each path below that does not launch resets it to false before
        // proceeding.
        c.updateStarted = true;
        try {
            t6.d options = (t6.d) c.updateOptions;
            e5.e_2 manager = (e5.e_2) c.updateManager;
            byte optionFlags = (byte) ((byte) (0 | 1) | 2);
            if (optionFlags != 3) {
                StringBuilder missing = new StringBuilder();
                if ((optionFlags & 1) == 0) {
                    missing.append(" appUpdateType");
                }
                if ((optionFlags & 2) == 0) {
                    missing.append(" allowAssetPackDeletion");
                }
                throw new IllegalStateException("Missing required properties:".concat(missing.toString()));
            }
            options.getClass();
            // info.c marks the resolution as used, so a repeated result never relaunches it and
            // proceeds instead.
            if (manager != null && resolution != null && !info.c) {
                info.c = true;
                IntentSender sender = resolution.getIntentSender();
                sender.getClass();
                manager.n(new IntentSenderRequest(sender, null, 0, 0), null);
                return;
            }
            c.updateStarted = false;
            c.proceed(outcome);
        } catch (RuntimeException e) {
            // A failure while launching the update falls back to continuing without it.
            c.updateStarted = false;
            Log.e(TAG, "Unable to start Google Play update", e);
            c.proceed(outcome);
        }
    }

    /**
     * Failure callback. It resets updateInProgress the same way, but only disposal stops proceed;
     * host state is not checked here.
     */
    @Override
    public void h(Exception error) {
        AppUpdateController c = controller;
        c.updateInProgress = false;
        if (c.disposed) {
            return;
        }
        Log.w(TAG, "Unable to check Google Play update", error);
        c.proceed(source);
    }
}
