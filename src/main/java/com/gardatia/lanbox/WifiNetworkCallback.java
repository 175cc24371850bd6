/*
 * Each network event is handed to the UI thread through runOnUi as a MainActivityTask that carries
 * this callback and a kind: 0 when a network becomes available, 1 when it is lost, and 2 when its
 * link properties change. The Network and LinkProperties arguments are not passed on.
 */
package com.gardatia.lanbox;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

/** Refreshes MainActivity's prerequisites when a Wi-Fi network comes, goes or changes address. */
public final class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final MainActivity activity;

    public WifiNetworkCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAvailable(Network network) {
        activity.runOnUi(new MainActivityTask(this, 0));
    }

    @Override
    public final void onLost(Network network) {
        activity.runOnUi(new MainActivityTask(this, 1));
    }

    @Override
    public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        activity.runOnUi(new MainActivityTask(this, 2));
    }
}
