/*
 * Runs when the privacy-options form closes. It clears the manager's privacyFormShowing flag
 * whatever the outcome, and turns a non-null form error into a reward error message.
 */
package com.gardatia.lanbox;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

public final class PrivacyOptionsErrorHandler implements ConsentForm.OnConsentFormDismissedListener {

    public final AdManager adManager;

    public PrivacyOptionsErrorHandler(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void onConsentFormDismissed(FormError formError) {
        adManager.privacyFormShowing = false;
        if (formError != null) {
            adManager.showRewardError("Unable to open privacy options: " + formError.getMessage());
        }
    }
}
