package com.gardatia.lanbox;

import android.widget.TextView;


/**
 * Shows the latency on the overlay. It is skipped once the session is not running.
 */
public final class StatusUpdateTask implements Runnable {

    public final LanProxyService service;
    public final long sessionId;
    public final int latencyMs;

    public StatusUpdateTask(LanProxyService service, long sessionId, int latencyMs) {
        this.service = service;
        this.sessionId = sessionId;
        this.latencyMs = latencyMs;
    }

    @Override
    public void run() {
        if (!service.isRunning(sessionId)) {
            return;
        }
        // The overlay is read once so the checks and the write use the same instance.
        StatsOverlay overlay = service.statsOverlay;
        if (overlay != null) {
            String text = service.buildOverlayText(service.connectionPhase, latencyMs);
            TextView label = overlay.label;
            // Only update the overlay that belongs to this session.
            if (label != null && overlay.sessionId == sessionId) {
                label.setText(text);
            }
        }
    }
}
