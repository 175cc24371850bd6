package com.gardatia.lanbox;

/** Hands a traffic pack purchase result to {@link MainActivity}. */
public final class TrafficTask implements Runnable {
    public final int kind;
    public final androidx.fragment.app.i_2 host;
    public final String value;

    public TrafficTask(androidx.fragment.app.i_2 host, String value, int kind) {
        this.kind = kind;
        this.host = host;
        this.value = value;
    }

    @Override
    public final void run() {
        // Kind 0 shows the pending snackbar and passes true. Any other kind passes false with no
        // snackbar. The product id is always lanbox_traffic_2gb.
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) host.j;
                AppUtils.showSnackbar(activity, activity.getString(R.string.play_pack_pending), 0);
                activity.handlePurchase("lanbox_traffic_2gb", value, true);
                break;
            }
            default: {
                MainActivity activity = (MainActivity) host.j;
                int requestCode = MainActivity.REQUEST_CODE;
                activity.handlePurchase("lanbox_traffic_2gb", value, false);
            }
        }
    }
}
