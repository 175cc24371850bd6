package com.gardatia.lanbox;

import android.graphics.Paint;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.internal.ads.av1;
import com.google.android.gms.internal.consent_sdk.b3_2;

/**
 * Ends the consent flow: updates the note, then starts ads or reports that consent is missing. A
 * null error means no form error.
 */
public final class AdConsentHandler implements z6.a_2 {

    public final AdManager adManager;
    public final b3_2 consentInfo;

    public AdConsentHandler(AdManager adManager, b3_2 consentInfo) {
        this.adManager = adManager;
        this.consentInfo = consentInfo;
    }

    @Override
    public void a(a4.g formError) {
        if (adManager.released) {
            return;
        }
        if (formError != null) {
            Log.w("RewardedAdManager", formError.i);
        }
        av1 adState = adManager.adState;
        // When b() returns 3, the note becomes an underlined, enabled privacy-options link.
        // Otherwise it is a muted, disabled reward note.
        boolean required = consentInfo.b() == 3;
        TextView noteText = (TextView) adState.j;
        MainActivity activity = (MainActivity) adState.k;
        // The UI is touched only while the activity is active, but the ad decision below always
        // runs.
        if (activity.isUiActive()) {
            noteText.setText(required ? R.string.ad_privacy_options : R.string.ad_reward_note);
            noteText.setTextColor(activity.getColor(required ? R.color.foreground : R.color.muted));
            noteText.setPaintFlags(required
                    ? noteText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG
                    : noteText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            noteText.setEnabled(required);
        }
        if (consentInfo.a()) {
            adManager.initializeAds();
        } else {
            adManager.showRewardError("Ad consent is required before an ad can be loaded.");
        }
    }
}
