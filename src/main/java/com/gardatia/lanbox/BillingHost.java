package com.gardatia.lanbox;

/** MainActivity's side of the billing flow: billing results and the offer shown on the pack card. */
public final class BillingHost {
    public final MainActivity activity;

    public BillingHost(MainActivity activity) {
        this.activity = activity;
    }

    /** Code 1 (canceled) only re-enables the buy button; other codes also queue the error dialog. */
    public final void log(int code, String step, String message) {
        activity.runOnUi(() -> {
            // The button is re-enabled for every result. Only codes other than 1 show an
            // error; code 1 returns silently.
            activity.playPackBuyButton.setEnabled(true);
            if (code != 1) {
                activity.queueBillingError(code, step, message);
            }
        });
    }

    public final void showOffer(String price, String region) {
        activity.playPackPrice.setText(price);
        activity.playPackRegionValue.setText(region);
    }
}
