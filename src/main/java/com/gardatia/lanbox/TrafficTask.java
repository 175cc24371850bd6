/*
 * Hands the purchase value from a BillingHost whose activity is a MainActivity to
 * runBackgroundRequest under the traffic product id.
 */
package com.gardatia.lanbox;

/** Hands a traffic pack purchase result to {@link MainActivity}. */
public final class TrafficTask implements Runnable {
    public final int kind;
    public final BillingHost host;
    public final String value;

    public TrafficTask(BillingHost host, String value, int kind) {
        this.kind = kind;
        this.host = host;
        this.value = value;
    }

    @Override
    public final void run() {
        // Kind 0 also shows the pending snackbar and passes true; every other kind passes false
        // without a snackbar.
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) host.activity;
                AppUtils.showSnackbar(activity, activity.getString(R.string.play_pack_pending), 0);
                activity.runBackgroundRequest("lanbox_traffic_2gb", value, true);
                break;
            }
            default: {
                MainActivity activity = (MainActivity) host.activity;
                int requestCode = MainActivity.DEFAULT_REQUEST_CODE;
                activity.runBackgroundRequest("lanbox_traffic_2gb", value, false);
            }
        }
    }
}
