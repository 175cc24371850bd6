/*
 * Handles register-screen clicks by mode: 0 and 1 finish the activity, 2 calls submit, and any
 * other value starts a credential request.
 */
package com.gardatia.lanbox;

import android.os.CancellationSignal;
import android.view.View;

public final class RegisterClickListener implements View.OnClickListener {
    public final int mode;
    public final RegisterActivity activity;

    public RegisterClickListener(RegisterActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.finish();
                break;
            case 1:
                activity.finish();
                break;
            case 2:
                activity.submit();
                break;
            default:
                // The earlier request is cancelled first, so repeated clicks leave one uncancelled
                // signal; loading stays on while RegisterCredentialCallback awaits the result.
                if (activity.cancellationSignal != null) {
                    activity.cancellationSignal.cancel();
                }
                activity.cancellationSignal = new CancellationSignal();
                activity.setLoading(true);
                AppUtils.requestCredential(activity, activity.cancellationSignal, new RegisterCredentialCallback(activity));
                break;
        }
    }
}
