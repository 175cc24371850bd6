/*
 * Sends link navigation through ForgotPasswordActivity.handleUrlNavigation and keeps the toolbar
 * back button enabled only while the web view has history to go back to.
 */
package com.gardatia.lanbox;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps ForgotPasswordActivity's web view on the account origin and its back button in step. */
public final class ForgotPasswordWebViewClient extends WebViewClient {
    public final ForgotPasswordActivity activity;

    public ForgotPasswordWebViewClient(ForgotPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true cancels the web view's own load of that URL; false lets the web view load
        // it.
        return ForgotPasswordActivity.handleUrlNavigation(activity, request.getUrl());
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // This runs after each history change, reloads included, so the button follows what goBack
        // can do.
        activity.backButton.setEnabled(view.canGoBack());
    }
}
