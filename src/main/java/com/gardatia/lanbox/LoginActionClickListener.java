/*
 * Handles the login screen's buttons, one instance per kind, each calling into the LoginActivity
 * it was built with: login, credential sign-in, opening the forgot-password or registration
 * screen, or showing the language dialog.
 */
package com.gardatia.lanbox;

import android.content.Intent;
import android.os.CancellationSignal;
import android.view.View;

/**
 * kind 0: submit login | 1: credential sign-in | 2: forgot password | 3: register | other: language dialog.
 */
public final class LoginActionClickListener implements View.OnClickListener {
    public final int kind;
    public final LoginActivity activity;

    public LoginActionClickListener(LoginActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            activity.attemptLogin();
        } else if (kind == 1) {
            // A sign-in request that is still pending is cancelled first, so the activity keeps
            // only the newest request's signal.
            if (activity.cancellationSignal != null) {
                activity.cancellationSignal.cancel();
            }
            activity.cancellationSignal = new CancellationSignal();
            // Loading is shown before the request starts, and LoginCredentialCallback receives the
            // outcome.
            activity.setLoading(true);
            AppUtils.requestCredential(activity, activity.cancellationSignal, new LoginCredentialCallback(activity));
        } else if (kind == 2) {
            activity.startActivity(new Intent(activity, ForgotPasswordActivity.class));
        } else if (kind == 3) {
            activity.startActivity(new Intent(activity, RegisterActivity.class));
        } else {
            AppUtils.showLanguageDialog(activity);
        }
    }
}
