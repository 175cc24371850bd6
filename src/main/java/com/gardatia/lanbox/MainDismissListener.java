package com.gardatia.lanbox;

import android.content.DialogInterface;

/**
 * Clears {@link MainActivity#billingErrorDialog} when a dialog closes and shows
 * the next queued one.
 */
public final class MainDismissListener implements DialogInterface.OnDismissListener {

    public final MainActivity activity;

    public MainDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared first, so the next queued message sees no dialog open.
        activity.billingErrorDialog = null;
        activity.showNextBillingError();
    }
}
