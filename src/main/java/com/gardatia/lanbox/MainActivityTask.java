package com.gardatia.lanbox;

/** Forwards a callback from {@link WifiNetworkCallback} to the {@link MainActivity} it holds. */
public final class MainActivityTask implements Runnable {
    public final int kind;
    public final WifiNetworkCallback wifiCallback;

    public MainActivityTask(WifiNetworkCallback wifiCallback, int kind) {
        this.kind = kind;
        this.wifiCallback = wifiCallback;
    }

    @Override
    public final void run() {
        // Every kind, including values outside 0 to 2, reaches the same refreshPrerequisites call, so
        // changing kind never changes what runs here.
        switch (kind) {
            case 0: wifiCallback.activity.refreshPrerequisites(); break;
            case 1: wifiCallback.activity.refreshPrerequisites(); break;
            case 2: wifiCallback.activity.refreshPrerequisites(); break;
            default: wifiCallback.activity.refreshPrerequisites(); break;
        }
    }
}
