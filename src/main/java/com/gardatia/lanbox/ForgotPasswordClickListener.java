package com.gardatia.lanbox;

import android.view.View;

/**
 * Click handlers of {@link ForgotPasswordActivity}. {@code action} selects the role:
 * 0 navigates the web view back, anything else closes the screen.
 */
public final class ForgotPasswordClickListener implements View.OnClickListener {

    public final ForgotPasswordActivity activity;
    public final int action;

    public ForgotPasswordClickListener(ForgotPasswordActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Only 0 goes back. Any other value, unknown ones included, closes the screen.
        switch (action) {
            case 0: {
                // Steps back within the web view's history rather than leaving the activity.
                activity.webView.goBack();
                return;
            }
            default: {
                activity.finish();
                return;
            }
        }
    }
}
