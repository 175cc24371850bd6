package com.gardatia.lanbox;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Result of the Play update flow started from the login screen (the twin of MainActivityCallback
 * kind 9).
 */
public final class LoginUpdateResultCallback implements ActivityResultCallback<ActivityResult> {
    public final LoginActivity activity;

    public LoginUpdateResultCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        AppUpdateController controller = activity.signInController;
        if (controller != null) {
            int resultCode = result.getResultCode();
            controller.onActivityResult(resultCode, resultCode == Activity.RESULT_OK);
        }
    }
}
