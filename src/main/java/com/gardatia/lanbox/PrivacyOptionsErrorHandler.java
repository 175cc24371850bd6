package com.gardatia.lanbox;

public final class PrivacyOptionsErrorHandler implements z6.a_2 {

    public final AdManager adManager;

    public PrivacyOptionsErrorHandler(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void a(a4.g noticeError) {
        // A null error needs no message. Only real errors reach the user.
        if (noticeError != null) {
            adManager.showRewardError("Unable to open privacy options: " + noticeError.i);
        }
    }
}
