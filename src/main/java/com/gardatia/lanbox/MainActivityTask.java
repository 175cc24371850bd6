package com.gardatia.lanbox;

/** Forwards a callback from {@link WifiNetworkCallback} to the {@link MainActivity} it holds. */
public final class MainActivityTask implements Runnable {
    public final int kind;
    public final WifiNetworkCallback payload;

    public MainActivityTask(WifiNetworkCallback payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Every kind, including values outside 0 to 2, reaches the same refreshPrerequisites call, so
        // changing kind never changes what runs here.
        switch (kind) {
            case 0: payload.activity.refreshPrerequisites(); break;
            case 1: payload.activity.refreshPrerequisites(); break;
            case 2: payload.activity.refreshPrerequisites(); break;
            default: payload.activity.refreshPrerequisites(); break;
        }
    }
}
