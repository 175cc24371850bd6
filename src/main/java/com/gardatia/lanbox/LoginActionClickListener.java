package com.gardatia.lanbox;

import android.content.Intent;
import android.os.CancellationSignal;
import android.view.View;

/**
 * kind 0: submit login | 1: credential sign-in | 2: forgot password | 3: register | other: language dialog.
 */
public final class LoginActionClickListener implements View.OnClickListener {
    /**
     * kind picks the action listed in the class comment, and any value other than 0 to 3 opens the
     * language dialog.
     */
    public final int kind;
    public final LoginActivity activity;

    public LoginActionClickListener(LoginActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        LoginActivity targetInst = this.activity;
        int k = this.kind;
        if (k == 0) {
            int i = LoginActivity.REQUEST_CODE;
            targetInst.attemptLogin();
        } else if (k == 1) {
            // Any earlier credential request is cancelled first, so at most one stays outstanding
            // and the new signal replaces the field.
            if (targetInst.cancellationSignal != null) {
                targetInst.cancellationSignal.cancel();
            }
            targetInst.cancellationSignal = new CancellationSignal();
            // Loading is shown before the request starts and is left to the result callback to
            // clear.
            targetInst.setLoading(true);
            AppUtils.requestCredential(targetInst, targetInst.cancellationSignal, new LoginCredentialCallback(targetInst));
        } else if (k == 2) {
            int i2 = LoginActivity.REQUEST_CODE;
            targetInst.startActivity(new Intent(targetInst, ForgotPasswordActivity.class));
        } else if (k == 3) {
            int i3 = LoginActivity.REQUEST_CODE;
            targetInst.startActivity(new Intent(targetInst, RegisterActivity.class));
        } else {
            int i4 = LoginActivity.REQUEST_CODE;
            AppUtils.showLanguageDialog(targetInst);
        }
    }
}
