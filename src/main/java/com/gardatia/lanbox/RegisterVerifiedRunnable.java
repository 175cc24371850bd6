package com.gardatia.lanbox;

import android.content.Intent;

/**
 * Completes registration by clearing the password and code fields, then opens MainActivity and
 * closes this screen.
 */
public final class RegisterVerifiedRunnable implements Runnable {
    public final RegisterActivity activity;
    public final boolean isFree;

    @Override
    public final void run() {
        // isFree only picks which toast text is shown.
        int message = this.isFree ? R.string.register_verified_free : R.string.register_verified_no_free;
        RegisterActivity registerActivity = this.activity;
        registerActivity.showToast(message);
        registerActivity.passwordField.getText().clear();
        registerActivity.confirmPasswordField.getText().clear();
        registerActivity.verificationCodeField.getText().clear();
        registerActivity.startActivity(new Intent(registerActivity, MainActivity.class).addFlags(268468224));
        registerActivity.finish();
    }

    public RegisterVerifiedRunnable(RegisterActivity registerActivity, boolean isFree) {
        this.activity = registerActivity;
        this.isFree = isFree;
    }
}
