/*
 * Handles the consent form closing. Unless the AdManager has been released, it logs any form error
 * and restyles the reward note according to whether privacy options are required. It then either
 * starts ad initialisation or shows a consent error, depending on whether the consent information
 * allows ad requests.
 */
package com.gardatia.lanbox;

import android.graphics.Paint;
import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

public final class AdConsentHandler implements ConsentForm.OnConsentFormDismissedListener {

    public final AdManager adManager;
    public final ConsentInformation consentInfo;

    public AdConsentHandler(AdManager adManager, ConsentInformation consentInfo) {
        this.adManager = adManager;
        this.consentInfo = consentInfo;
    }

    @Override
    public void onConsentFormDismissed(FormError formError) {
        // A released manager is ignored, so a late dismissal touches neither the UI nor the ads.
        if (adManager.released) {
            return;
        }
        if (formError != null) {
            Log.w("RewardedAdManager", formError.getMessage());
        }
        RewardUiState adState = adManager.adState;
        // When privacy options are REQUIRED, the note becomes an underlined, enabled privacy-options link.
        // Otherwise it is a muted, disabled reward note.
        boolean required = consentInfo.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        // The note is restyled only while the host is active, but the ads decision below runs
        // either way.
        if (adState.host.isActive()) {
            adState.noteText.setText(required ? R.string.ad_privacy_options : R.string.ad_reward_note);
            adState.noteText.setTextColor(adState.host.getColor(required ? R.color.foreground : R.color.muted));
            // OR sets the underline bit and AND-NOT clears it, leaving every other paint flag on
            // the view as it was.
            adState.noteText.setPaintFlags(required
                    ? adState.noteText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG
                    : adState.noteText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            adState.noteText.setEnabled(required);
        }
        if (consentInfo.canRequestAds()) {
            adManager.initializeAds();
        } else {
            adManager.showRewardError("Ad consent is required before an ad can be loaded.");
        }
    }
}
