// Stand-in for the User Messaging Platform (Google's consent SDK), which is not served here. It keeps
// the consent state of the app in memory: the consent-info update succeeds and makes privacy options
// REQUIRED; the consent form, when required, is "shown" and dismissed with consent obtained, after
// which ads can be requested; the privacy options form opens only after an update and is dismissed
// with no error. Results arrive on the main thread, as the SDK's do.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }
    private static final State STATE = new State();

    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context) {
        return STATE;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        main().post(() -> {
            if (STATE.updated) STATE.consentObtained = true;
            listener.onConsentFormDismissed(STATE.updated ? null
                    : new FormError(3, "Consent information is not available: request an update first."));
        });
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        main().post(() -> listener.onConsentFormDismissed(STATE.updated ? null
                : new FormError(3, "Privacy options form is not available: request an update first.")));
    }

    private static final class State implements ConsentInformation {
        volatile boolean updated;
        volatile boolean consentObtained;

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
            main().post(() -> {
                updated = true;
                onSuccess.onConsentInfoUpdateSuccess();
            });
        }

        @Override
        public boolean canRequestAds() {
            return consentObtained;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return updated ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.UNKNOWN;
        }
    }
}
