package com.gardatia.lanbox;

import android.content.DialogInterface;

/**
 * Clears {@link MainActivity#activeDialog} when a dialog closes and refreshes
 * the UI.
 */
public final class MainDismissListener implements DialogInterface.OnDismissListener {

    public final MainActivity activity;

    public MainDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared before refreshUi, so the refresh sees no dialog open.
        activity.activeDialog = null;
        activity.refreshUi();
    }
}
