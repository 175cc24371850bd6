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
        MainActivity a = activity;
        a.lanActive = intent.getBooleanExtra("lan_active", false);
        a.lanStarting = intent.getBooleanExtra("lan_starting", false);
        a.proxyReady = intent.getBooleanExtra("lan_ready", false);
        a.peerCount = intent.getIntExtra("lan_peer_count", 0);
        a.hostConnected = intent.getBooleanExtra("lan_host_present", false);
        a.roomPublic = intent.getBooleanExtra("lan_public", false);
        a.visibilityUpdating = intent.getBooleanExtra("lan_public_updating", false);
        a.activeRole = nonNull(intent.getStringExtra("lan_role"));
        a.roomCode = nonNull(intent.getStringExtra("lan_room_code"));
        a.statusReason = nonNull(intent.getStringExtra("lan_reason"));
        a.latency = intent.getIntExtra("lan_latency_ms", -1);
        a.activeNodeId = nonNull(intent.getStringExtra("lan_node_id"));
        a.refreshLanPanel();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
