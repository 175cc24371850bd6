package com.gardatia.lanbox;

import android.util.Log;

/**
 * Google sign-in from the login screen: the ID token goes to GoogleLoginTask on the screen's
 * executor; a failure ends loading with the Google failure message.
 */
public final class LoginCredentialCallback implements CredentialCallback {
    public final LoginActivity activity;

    public LoginCredentialCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIdToken(String idToken) {
        activity.executor.execute(new GoogleLoginTask(activity, idToken));
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onFailure(Exception exception) {
        Log.e("LoginActivity", "Google sign-in failed", exception);
        activity.runIfAlive(new LoginResult(activity, 1));
    }
}
