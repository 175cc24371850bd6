/*
 * Runs once registration is verified. It shows the result message, clears the password,
 * confirmation and code fields, and opens MainActivity as the root of a new task before finishing
 * this screen.
 */
package com.gardatia.lanbox;

import android.content.Intent;

public final class RegisterVerifiedRunnable implements Runnable {
    public final RegisterActivity activity;
    public final boolean isFree;

    @Override
    public final void run() {
        // isFree only picks which snackbar text is shown.
        int message = this.isFree ? R.string.register_verified_free : R.string.register_verified_no_free;
        activity.showSnackbar(message);
        // The secret fields are cleared before leaving, so they are not kept in the finished
        // screen.
        activity.passwordField.getText().clear();
        activity.confirmPasswordField.getText().clear();
        activity.verificationCodeField.getText().clear();
        // NEW_TASK together with CLEAR_TASK removes the existing back stack, so Back cannot return
        // to registration.
        activity.startActivity(new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    public RegisterVerifiedRunnable(RegisterActivity registerActivity, boolean isFree) {
        this.activity = registerActivity;
        this.isFree = isFree;
    }
}
