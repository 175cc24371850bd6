/*
 * Overwrites every LAN session field on the activity from one status broadcast, with a default for
 * each missing extra, then redraws the panel from those fields.
 */
package com.gardatia.lanbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * MainActivity's receiver for LanProxyService's LAN_PROXY_STATUS broadcasts: copies the session
 * state into the activity and redraws the LAN panel.
 */
public final class LanStatusReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public LanStatusReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra does not keep the old value: each boolean falls back to false and
        // overwrites the field.
        activity.lanActive = intent.getBooleanExtra("lan_active", false);
        activity.lanStarting = intent.getBooleanExtra("lan_starting", false);
        activity.proxyReady = intent.getBooleanExtra("lan_ready", false);
        activity.peerCount = intent.getIntExtra("lan_peer_count", 0);
        activity.hostConnected = intent.getBooleanExtra("lan_host_present", false);
        activity.roomPublic = intent.getBooleanExtra("lan_public", false);
        activity.visibilityUpdating = intent.getBooleanExtra("lan_public_updating", false);
        // Absent strings become "" through nonNull, so these fields are never null afterwards.
        activity.activeRole = nonNull(intent.getStringExtra("lan_role"));
        activity.roomCode = nonNull(intent.getStringExtra("lan_room_code"));
        activity.statusReason = nonNull(intent.getStringExtra("lan_reason"));
        // -1 marks an unknown latency, apart from any measured value of 0 or more.
        activity.latency = intent.getIntExtra("lan_latency_ms", -1);
        activity.activeNodeId = nonNull(intent.getStringExtra("lan_node_id"));
        // Runs last so the redraw sees all fields from this broadcast.
        activity.refreshLanPanel();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
