/*
 * Shows the account site's forgot-password page in a WebView and closes when that site navigates
 * to its own /login path. The base URI is read from a system property. isSameOrigin compares later
 * URIs against it, so handleUrlNavigation can tell the site's own pages from pages elsewhere. The
 * WebView clients and the back callback are wired in onCreate and detached again in onDestroy,
 * before the WebView is destroyed.
 */
package com.gardatia.lanbox;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.android.material.button.MaterialButton;

public class ForgotPasswordActivity extends androidx.appcompat.app.AppCompatActivity {
    public static final int REQUEST_CODE = 0;

    public WebView webView;
    public ProgressBar progressBar;
    public MaterialButton backButton;
    public Uri baseUri;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AppUtils.applySavedLanguage(this);
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(0);
        setContentView(R.layout.activity_forgot_password);

        baseUri = Uri.parse(System.getProperty("lanbox.account", "https://account.example"));
        progressBar = findViewById(R.id.web_progress);
        webView = findViewById(R.id.web_view);
        backButton = findViewById(R.id.btn_back);

        backButton.setEnabled(false);
        backButton.setOnClickListener(new ForgotPasswordClickListener(this, 0));
        findViewById(R.id.btn_close).setOnClickListener(new ForgotPasswordClickListener(this, 1));

        WebSettings settings = webView.getSettings();
        // Scripts and DOM storage are on for the page. Local file and content-provider access are
        // off, and insecure subresources are never mixed into a secure page.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // startSafeBrowsing exists only from API 27, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            WebView.startSafeBrowsing(this, null);
        }

        webView.setWebChromeClient(new ForgotPasswordChromeClient(this));
        webView.setWebViewClient(new ForgotPasswordWebViewClient(this));
        getOnBackPressedDispatcher().addCallback(this,
                new ForgotPasswordBackCallback(this));

        webView.loadUrl(baseUri + "/forgot-password");
    }

    @Override
    public final void onDestroy() {
        // Stops loading and detaches both clients before destroy, so page events are not delivered
        // to an activity that is going away.
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();
        super.onDestroy();
    }

    /**
     * Returns true in two cases: a same-origin URI whose path is exactly /login, which also
     * finishes the activity, and any URI from another origin. Only other same-origin URIs return
     * false.
     */
    public static boolean handleUrlNavigation(ForgotPasswordActivity activity, Uri uri) {
        if ("/login".equals(uri.getPath()) && activity.isSameOrigin(uri)) {
            activity.finish();
            return true;
        }
        return !activity.isSameOrigin(uri);
    }

    public final boolean isSameOrigin(Uri uri) {
        String baseScheme = baseUri.getScheme();
        String uriScheme = uri.getScheme();
        if (baseScheme == null || !baseScheme.equalsIgnoreCase(uriScheme)) {
            return false;
        }

        String baseHost = baseUri.getHost();
        String uriHost = uri.getHost();
        if (baseHost == null || !baseHost.equalsIgnoreCase(uriHost)) {
            return false;
        }

        // Scheme and host compare ignoring case. A missing port falls back to 443 for https and to
        // 80 for any other scheme, so an https base with no port matches an https URI with an
        // explicit port of 443.
        int basePort = baseUri.getPort() >= 0
                ? baseUri.getPort()
                : "https".equalsIgnoreCase(baseUri.getScheme()) ? 443 : 80;
        int uriPort = uri.getPort() >= 0
                ? uri.getPort()
                : "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
        return basePort == uriPort;
    }
}
