package com.gardatia.lanbox;

import android.util.Log;

import org.json.JSONObject;

/**
 * Background Google token exchange from the login screen: googleLogin with the ID token, the token
 * stored encrypted, then the login result on the UI thread.
 */
public final class GoogleLoginTask implements Runnable {
    public final LoginActivity activity;
    public final String idToken;

    public GoogleLoginTask(LoginActivity activity, String idToken) {
        this.activity = activity;
        this.idToken = idToken;
    }

    @Override
    public void run() {
        try {
            JSONObject data = AppUtils.googleLogin(idToken, AppUtils.getInstallId(activity), "");
            // apply() writes in the background, so the success result below can be posted
            // before the token reaches storage.
            new TokenStore(activity).saveToken(data.getString("token"));
            activity.runIfAlive(new LoginResult(activity, 0));
        } catch (Exception error) {
            Log.e("LoginActivity", "Google token exchange failed", error);
            activity.runIfAlive(new LoginResult(activity, 1));
        }
    }
}
