/*
 * Runs one of two background jobs chosen by action, with target cast to the type that job needs.
 * Action 0 starts account registration for a RegisterActivity and passes either the returned
 * challenge ID or the failure back through runIfAlive. Any other action treats target as an
 * AdManager and starts a rewarded ad load. The three string fields are read differently by each
 * job.
 */
package com.gardatia.lanbox;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;

public final class ActivityActionRunnable implements Runnable {
    public final int action;
    public final Object target;
    public final String email;
    public final String password;
    public final String inviteCode;

    @Override
    public final void run() {
        switch (action) {
            case 0:
                RegisterActivity registerActivity = (RegisterActivity) target;
                try {
                    // getString throws JSONException when the response has no challengeId, so a
                    // reply without it takes the error path below, like a network or HTTP failure.
                    String challengeId = AppUtils.registerAccount(email, password, AppUtils.getInstallId(registerActivity), inviteCode).getString("challengeId");
                    registerActivity.runIfAlive(new RegisterVerifyRunnable(registerActivity, challengeId, 0));
                    return;
                } catch (Exception e) {
                    RegisterActivity.logRegistrationError(e);
                    // The error is logged before it is handed on, so it is recorded even when
                    // runIfAlive does not run the action.
                    registerActivity.runIfAlive(new RegisterErrorAction(registerActivity, e, 1));
                    return;
                }
            default:
                // Here the string fields carry ad-load values, not credentials. email goes to
                // RewardedAd.load, and inviteCode and password go to RewardedAdLoadCallback.
                AdManager adManager = (AdManager) target;
                // released is checked once, before the load starts, so a released manager starts
                // no new ad load.
                if (!adManager.released) {
                    RewardedAd.load(adManager.activity, email, new AdRequest.Builder().build(), new RewardedAdLoadCallback(adManager, inviteCode, password));
                    return;
                }
                return;
        }
    }

    public ActivityActionRunnable(Object target, String email, String password, String inviteCode, int action) {
        this.action = action;
        this.target = target;
        this.email = email;
        this.password = password;
        this.inviteCode = inviteCode;
    }
}
