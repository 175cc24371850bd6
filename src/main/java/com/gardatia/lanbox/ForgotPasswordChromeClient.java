/*
 * Shows the web view's load progress, from 0 to 100, on the activity's progress bar.
 */
package com.gardatia.lanbox;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Shows the page load progress of ForgotPasswordActivity; the bar hides at 100. */
public final class ForgotPasswordChromeClient extends WebChromeClient {
    public final ForgotPasswordActivity activity;

    public ForgotPasswordChromeClient(ForgotPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.progressBar.setProgress(newProgress);
        // Any value below 100 keeps the bar visible; 100 sets it to GONE, so it takes no layout
        // space until the next load reports progress.
        activity.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }
}
