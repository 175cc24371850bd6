package com.gardatia.lanbox;

import com.google.android.material.snackbar.Snackbar;

/**
 * End of a login on the login screen: kind 0 opens MainActivity, any other kind shows the Google
 * sign-in failure.
 */
public final class LoginResult implements Runnable {
    public final LoginActivity activity;
    public final int kind;

    public LoginResult(LoginActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            activity.openMainActivity();
            return;
        }
        activity.setLoading(false);
        AppUtils.showSnackbar(activity, activity.getString(R.string.google_sign_in_failed), Snackbar.LENGTH_LONG);
    }
}
