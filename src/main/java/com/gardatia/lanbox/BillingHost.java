package com.gardatia.lanbox;

/** MainActivity's side of the billing flow: billing results and the offer shown on the pack card. */
public final class BillingHost {
    public final MainActivity activity;

    public BillingHost(MainActivity activity) {
        this.activity = activity;
    }

    /** Code 1 (canceled) only re-enables the buy button; other codes also queue the error dialog. */
    public final void log(int code, String step, String message) {
        activity.runOnUi(new DispatchRunnable(this, code, step, message, 0));
    }

    public final void showOffer(String price, String region) {
        activity.playPackPrice.setText(price);
        activity.playPackRegionValue.setText(region);
    }
}
