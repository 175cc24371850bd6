/*
 * Runs off the UI thread, and each UI step afterwards goes through runIfAlive, so a screen that is
 * already finishing gets no callback.
 */
package com.gardatia.lanbox;

import android.util.Log;

import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;

/**
 * Background email/password login: POST /api/auth/login, the token stored as the Google login
 * stores it, then MainActivity. A failure ends loading with a snackbar (401: login_invalid, else
 * network_error).
 */
public final class EmailLoginTask implements Runnable {
    public final LoginActivity activity;
    public final String email;
    public final String password;

    public EmailLoginTask(LoginActivity activity, String email, String password) {
        this.activity = activity;
        this.email = email;
        this.password = password;
    }

    @Override
    public void run() {
        try {
            JSONObject body = new JSONObject();
            body.put("email", email);
            body.put("password", password);
            body.put("client", "android");
            body.put("deviceId", AppUtils.getInstallId(activity));
            JSONObject data = AppUtils.request("POST", "/api/auth/login", null, body);
            // A reply without a token field, or a keystore or cipher failure in saveToken, also
            // falls into the catch and shows network_error.
            new TokenStore(activity).saveToken(data.getString("token"));
            // Kind 0 of LoginResult opens MainActivity.
            activity.runIfAlive(new LoginResult(activity, 0));
        } catch (Exception error) {
            Log.e("LoginActivity", "Login failed", error);
            activity.runIfAlive(() -> {
                activity.setLoading(false);
                // Only an HttpStatusException with status 401 maps to login_invalid; any other
                // status, a JSON error or an I/O error shows network_error.
                AppUtils.showSnackbar(activity, activity.getString((error instanceof HttpStatusException && ((HttpStatusException) error).statusCode == 401) ? R.string.login_invalid : R.string.network_error), Snackbar.LENGTH_LONG);
            });
        }
    }
}
