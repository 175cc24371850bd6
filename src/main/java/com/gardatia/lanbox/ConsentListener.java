package com.gardatia.lanbox;

import android.util.Log;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Listens to the consent information update. onConsentInfoUpdateSuccess() loads and shows the
 * consent form if required; onConsentInfoUpdateFailure() handles a form error and still starts ads
 * when canRequestAds() allows it.
 */
public final class ConsentListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener, ConsentInformation.OnConsentInfoUpdateFailureListener {

    public final AdManager adManager;
    public final ConsentInformation consentInfo;

    public ConsentListener(AdManager adManager, ConsentInformation consentInfo) {
        this.adManager = adManager;
        this.consentInfo = consentInfo;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        MainActivity activityRef = adManager.activity;
        // The same handler serves the early return, the show request and the load failure, so
        // every outcome ends in AdConsentHandler.onConsentFormDismissed.
        AdConsentHandler dismissHandler = new AdConsentHandler(adManager, consentInfo);
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activityRef, dismissHandler);
    }

    @Override
    public void onConsentInfoUpdateFailure(FormError formError) {
        String message = formError.getMessage();
        // After the manager is released, errors are dropped so no UI or ad state is touched.
        if (adManager.released) {
            return;
        }
        Log.w("RewardedAdManager", message);
        // A form error does not block ads when consent info already permits requests. Otherwise
        // the user sees the message.
        if (consentInfo.canRequestAds()) {
            adManager.initializeAds();
        } else {
            adManager.showRewardError("Unable to update ad privacy settings: " + message);
        }
    }
}
