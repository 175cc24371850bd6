package com.gardatia.lanbox;

import org.json.JSONObject;

/**
 * Background Google exchange from the register screen: googleLogin with the invite code, the token
 * stored, then the same finish as a verified registration. Errors go to RegisterErrorAction.
 */
public final class GoogleRegisterTask implements Runnable {
    public final RegisterActivity activity;
    public final String idToken;
    public final String inviteCode;

    public GoogleRegisterTask(RegisterActivity activity, String idToken, String inviteCode) {
        this.activity = activity;
        this.idToken = idToken;
        this.inviteCode = inviteCode;
    }

    @Override
    public void run() {
        try {
            JSONObject data = AppUtils.googleLogin(idToken, AppUtils.getInstallId(activity), inviteCode);
            new TokenStore(activity).saveToken(data.getString("token"));
            activity.runIfAlive(new RegisterVerifiedRunnable(activity, data.optBoolean("freeTrialGranted", false)));
        } catch (Exception error) {
            RegisterActivity.logRegistrationError(error);
            activity.runIfAlive(new RegisterErrorAction(activity, error, 0));
        }
    }
}
