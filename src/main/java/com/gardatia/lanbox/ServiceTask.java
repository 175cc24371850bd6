package com.gardatia.lanbox;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;


import java.net.Inet4Address;
import java.net.InetAddress;

/**
 * Operation 0 starts a session from a RoomRequest. Any other operation resends one relay packet.
 * Every step is tied to sessionId.
 */
public final class ServiceTask implements Runnable {

    public final int operation;
    public final LanProxyService service;
    public final long sessionId;
    public final Object value;

    public ServiceTask(LanProxyService service, long sessionId, Object value, int operation) {
        this.operation = operation;
        this.service = service;
        this.sessionId = sessionId;
        this.value = value;
    }

    @Override
    public void run() {
        switch (operation) {
            case 0 -> {
                LanProxyService s = service;
                long expectedId = sessionId;
                RoomRequest request = (RoomRequest) value;
                try {
                    // A newer session may have replaced this one before the task ran.
                    if (!s.isCurrentSession(expectedId)) {
                        return;
                    }

                    if (!NativeNetherNetCore.isSupported()) {
                        // Only when setRelayError accepts the error for this session are the
                        // session and the service stopped.
                        if (s.setRelayError("native_core_unavailable", expectedId)) {
                            s.stopSession("native-core-unavailable", expectedId);
                            s.stopSelf();
                        }
                        return;
                    }

                    if (!AppUtils.isMinecraftEnabled(s)) {
                        if (s.setRelayError("minecraft_missing", expectedId)) {
                            s.stopSession("minecraft-missing", expectedId);
                            s.stopSelf();
                        }
                        return;
                    }
                    if (!s.acquireLocks(expectedId)) {
                        return;
                    }

                    ConnectivityManager manager = (ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE);
                    WifiLink wifi = null;
                    // First Wi-Fi network that has an IPv4 address.
                    for (Network network : manager == null ? new Network[0] : manager.getAllNetworks()) {
                        NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(network);
                        if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            Inet4Address candidate = LanProxyService.findIpv4Address(manager.getLinkProperties(network));
                            if (candidate != null) {
                                wifi = new WifiLink(network, candidate);
                                break;
                            }
                        }
                    }
                    if (wifi == null) {
                        // Caught below and reported as a role-specific start failure.
                        throw new IllegalStateException("Wi-Fi IPv4 address unavailable.");
                    }

                    // Checked again under stateLock so a newer session's network and addresses are
                    // never overwritten.
                    synchronized (s.stateLock) {
                        if (!s.isCurrentSession(expectedId)) {
                            return;
                        }
                        s.relayNetwork = (Network) wifi.network;
                        s.lastIpv4 = (Inet4Address) wifi.address;
                        s.localIpv4 = (Inet4Address) wifi.address;
                    }
                    s.registerWifiCallback();
                    Log.i("LanProxyService", s.buildEventLog("minecraft_endpoint_ready", expectedId)
                            + " address=" + s.localIpv4.getHostAddress() + " port=7551");

                    // Only a joiner opens listeners. LAN is tried only if Bedrock opened, and
                    // either failure stops the task without setting an error here.
                    if ("join".equals(request.role)
                            && (!s.openBedrockListener(expectedId) || !s.openLanListener(expectedId))) {
                        return;
                    }

                    if (!s.applySession(expectedId, s.createRoomRequest(request))) {
                        return;
                    }

                    // The relay host is resolved through the Wi-Fi network, not the default one.
                    InetAddress relayAddress = ((Network) wifi.network).getByName(s.relayHost);
                    synchronized (s.stateLock) {
                        if (!s.isCurrentSession(expectedId)) {
                            return;
                        }
                        s.relayAddress = relayAddress;
                    }
                    // The tunnel socket is replaced by one bound to the same Wi-Fi network.
                    if (!s.swapTunnelSocket(expectedId, 2, LanProxyService.createBoundSocket((Network) wifi.network))) {
                        return;
                    }

                    // A peer id below 2 counts as failed registration.
                    if (s.awaitPeerId(expectedId) < 2) {
                        throw new IllegalStateException("Relay registration failed.");
                    }
                    if (!s.isCurrentSession(expectedId) || !s.markRelayRegistered(expectedId)) {
                        return;
                    }
                    s.mainHandler.post(new LanProxyTask(s, expectedId, 9));
                    if (!s.startSchedulers(expectedId)) {
                        return;
                    }
                    s.broadcastStatus();

                    // Workers start only after the schedulers and the status broadcast. Joiners
                    // also get tasks 13 and then 1.
                    s.workerPool.execute(new LanProxyTask(s, expectedId, 0));
                    if ("join".equals(s.role)) {
                        s.workerPool.execute(new LanProxyTask(s, expectedId, 13));
                    }
                    if ("join".equals(s.role)) {
                        s.workerPool.execute(new LanProxyTask(s, expectedId, 1));
                    }
                    Log.i("LanProxyService", s.buildEventLog("session_started", expectedId) + " role=" + s.role);
                } catch (Exception e) {
                    // The same exception reads "room_unavailable" for "join" and "create_failed"
                    // for any other role.
                    String errorCode = "join".equals(request.role)
                            ? "room_unavailable" : "create_failed";
                    if (s.setRelayError(errorCode, expectedId)) {
                        Log.e("LanProxyService", s.buildEventLog("session_start_failed", expectedId), e);
                        s.stopSession("start-failed", expectedId);
                        s.stopSelf();
                    }
                }
            }
            default -> {
                LanProxyService s = service;
                long expectedId = sessionId;
                byte[] packetBytes = (byte[]) value;
                // Redundant resend is best effort.
                if (s.isRunning(expectedId)) {
                    try {
                        s.sendRelay(expectedId, packetBytes);
                    } catch (Exception e) {
                        // A resend failure is only logged, throttled, and never stops the session.
                        s.logThrottled(s.buildEventLog("redundant_send_failed", expectedId));
                    }
                }
            }
        }
    }
}
