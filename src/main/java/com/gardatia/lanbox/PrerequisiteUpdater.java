/*
 * Draws attention to unmet LAN prerequisites by shaking each matching view on the activity. The
 * four readiness flags are fixed when the task is built, and views for met prerequisites are left
 * alone.
 */
package com.gardatia.lanbox;

public final class PrerequisiteUpdater implements Runnable {

    public final MainActivity activity;
    public final boolean wifiReady;
    public final boolean notificationReady;
    public final boolean minecraftReady;
    public final boolean overlayReady;

    public PrerequisiteUpdater(
            MainActivity activity,
            boolean wifiReady,
            boolean notificationReady,
            boolean minecraftReady,
            boolean overlayReady
    ) {
        this.activity = activity;
        this.wifiReady = wifiReady;
        this.notificationReady = notificationReady;
        this.minecraftReady = minecraftReady;
        this.overlayReady = overlayReady;
    }

    @Override
    public void run() {
        // The checks are independent, so several views can shake together, e.g. the Wi-Fi and
        // overlay views when both are missing.
        if (!wifiReady) activity.shakeView(R.id.lan_prerequisite_wifi);
        if (!notificationReady) activity.shakeView(R.id.lan_prerequisite_notification);
        if (!minecraftReady) activity.shakeView(R.id.lan_prerequisite_minecraft);
        if (!overlayReady) activity.shakeView(R.id.lan_prerequisite_overlay);
    }
}
