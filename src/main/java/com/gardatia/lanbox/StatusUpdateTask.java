package com.gardatia.lanbox;

import android.widget.TextView;


/**
 * Shows the latency on the overlay. It is skipped once the session is not running.
 */
public final class StatusUpdateTask implements Runnable {

    public final LanProxyService service;
    public final long sessionId;
    public final int activeParticipants;

    public StatusUpdateTask(LanProxyService service, long sessionId, int activeParticipants) {
        this.service = service;
        this.sessionId = sessionId;
        this.activeParticipants = activeParticipants;
    }

    @Override
    public void run() {
        LanProxyService s = service;
        long expectedId = sessionId;
        int participants = activeParticipants;
        if (!s.isRunning(expectedId)) {
            return;
        }
        // The overlay is read once so the checks and the write use the same instance.
        StatsOverlay overlay = s.statsOverlay;
        if (overlay != null) {
            String text = s.buildOverlayText(s.connectionPhase, participants);
            TextView label = (TextView) overlay.label;
            // Only update the overlay that belongs to this session.
            if (label != null && overlay.sessionId == expectedId) {
                label.setText(text);
            }
        }
    }
}
