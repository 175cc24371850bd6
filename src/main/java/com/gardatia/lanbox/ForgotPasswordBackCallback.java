package com.gardatia.lanbox;

import androidx.activity.OnBackPressedCallback;

/** System back on ForgotPasswordActivity: back in the web view's history, else close the screen. */
public final class ForgotPasswordBackCallback extends OnBackPressedCallback {
    public final ForgotPasswordActivity activity;

    public ForgotPasswordBackCallback(ForgotPasswordActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }
}
