package com.gardatia.lanbox;

import android.util.Log;

import java.util.Locale;

/**
 * Google sign-in from the register screen: the ID token and the invite code go to
 * GoogleRegisterTask; completion ends loading; a failure ends loading with a message.
 */
public final class RegisterCredentialCallback implements CredentialCallback {
    public final RegisterActivity activity;

    public RegisterCredentialCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIdToken(String idToken) {
        // Locale.ROOT keeps upper-casing independent of the device locale.
        String inviteCode = activity.inviteCodeField.getText().toString().trim().toUpperCase(Locale.ROOT);
        activity.executor.execute(new GoogleRegisterTask(activity, idToken, inviteCode));
    }

    @Override
    public void onComplete() {
        if (activity.canUpdateUi()) {
            activity.setLoading(false);
        }
    }

    @Override
    public void onFailure(Exception exception) {
        if (!activity.canUpdateUi()) {
            return;
        }
        activity.setLoading(false);
        Log.e("RegisterActivity", "Google sign-in failed", exception);
        activity.showSnackbar(exception instanceof AdRewardException ? R.string.google_sign_in_unavailable : R.string.google_sign_in_failed);
    }
}
