/*
 * Runs one of two jobs for the LAN proxy service. Operation 0 starts a session in order: support
 * and Minecraft checks, locks, a Wi-Fi IPv4 network, listeners when joining, a ticket, relay
 * lookup, a bound tunnel socket, a peer id, then schedulers and worker tasks. Any other operation
 * resends a packet as a best-effort extra copy. The session id is checked throughout, so a task
 * from a replaced session stops quietly.
 */
package com.gardatia.lanbox;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;


import java.net.Inet4Address;
import java.net.InetAddress;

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
                RoomRequest request = (RoomRequest) value;
                try {
                    // The session may already have been replaced; returning leaves the newer one
                    // untouched.
                    if (!service.isCurrentSession(sessionId)) {
                        return;
                    }

                    if (!NativeNetherNetCore.isSupported()) {
                        // The session and service are stopped only when setRelayError returns
                        // true; every failure path below follows the same pattern.
                        if (service.setRelayError("native_core_unavailable", sessionId)) {
                            service.stopSession("native-core-unavailable", sessionId);
                            service.stopSelf();
                        }
                        return;
                    }

                    if (!AppUtils.isMinecraftEnabled(service)) {
                        if (service.setRelayError("minecraft_missing", sessionId)) {
                            service.stopSession("minecraft-missing", sessionId);
                            service.stopSelf();
                        }
                        return;
                    }
                    if (!service.acquireLocks(sessionId)) {
                        return;
                    }

                    ConnectivityManager manager = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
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
                        // Throwing sends this case to the catch block, which records an error code
                        // chosen by role.
                        throw new IllegalStateException("Wi-Fi IPv4 address unavailable.");
                    }

                    // Network and address are published under stateLock only after the session is
                    // checked again, so a replaced session never receives them.
                    synchronized (service.stateLock) {
                        if (!service.isCurrentSession(sessionId)) {
                            return;
                        }
                        service.relayNetwork = wifi.network;
                        service.lastIpv4 = wifi.address;
                        service.localIpv4 = wifi.address;
                    }
                    service.registerWifiCallback();
                    Log.i("LanProxyService", service.buildEventLog("minecraft_endpoint_ready", sessionId)
                            + " address=" + service.localIpv4.getHostAddress() + " port=7551");

                    // Only a joiner opens the Bedrock and LAN listeners. The first failure
                    // short-circuits the check, and the ticket is requested only after both
                    // succeed.
                    if ("join".equals(request.role)
                            && (!service.openBedrockListener(sessionId) || !service.openLanListener(sessionId))) {
                        return;
                    }

                    if (!service.applySession(sessionId, service.requestTicket(request))) {
                        return;
                    }

                    // The relay host is resolved through the Wi-Fi network rather than the default
                    // network.
                    InetAddress relayAddress = wifi.network.getByName(service.relayHost);
                    synchronized (service.stateLock) {
                        if (!service.isCurrentSession(sessionId)) {
                            return;
                        }
                        service.relayAddress = relayAddress;
                    }
                    // A new socket bound to Wi-Fi is handed to swapTunnelSocket; a false result
                    // ends the start without recording an error.
                    if (!service.swapTunnelSocket(sessionId, 2, LanProxyService.createBoundSocket(wifi.network))) {
                        return;
                    }

                    // A peer id below 2, e.g. 0 or 1, is treated as a failed registration and
                    // reported through the catch block.
                    if (service.awaitPeerId(sessionId) < 2) {
                        throw new IllegalStateException("Relay registration failed.");
                    }
                    if (!service.isCurrentSession(sessionId) || !service.markRelayRegistered(sessionId)) {
                        return;
                    }
                    // LanProxyTask 9 is posted to the main handler before the schedulers start.
                    // The worker tasks run only after the status broadcast.
                    service.mainHandler.post(new LanProxyTask(service, sessionId, 9));
                    if (!service.startSchedulers(sessionId)) {
                        return;
                    }
                    service.broadcastStatus();

                    service.workerPool.execute(new LanProxyTask(service, sessionId, 0));
                    // Tasks 13 and 1 are queued after task 0 and only for the join role, read here
                    // from service.role rather than from the request.
                    if ("join".equals(service.role)) {
                        service.workerPool.execute(new LanProxyTask(service, sessionId, 13));
                    }
                    if ("join".equals(service.role)) {
                        service.workerPool.execute(new LanProxyTask(service, sessionId, 1));
                    }
                    Log.i("LanProxyService", service.buildEventLog("session_started", sessionId) + " role=" + service.role);
                } catch (Exception e) {
                    // Any exception during start becomes room_unavailable for a joiner and
                    // create_failed for every other role.
                    String errorCode = "join".equals(request.role)
                            ? "room_unavailable" : "create_failed";
                    if (service.setRelayError(errorCode, sessionId)) {
                        Log.e("LanProxyService", service.buildEventLog("session_start_failed", sessionId), e);
                        service.stopSession("start-failed", sessionId);
                        service.stopSelf();
                    }
                }
            }
            default -> {
                byte[] packetBytes = (byte[]) value;
                // Redundant resend is best effort.
                if (service.isRunning(sessionId)) {
                    try {
                        service.sendRelay(sessionId, packetBytes);
                    } catch (Exception e) {
                        service.logThrottled(service.buildEventLog("redundant_send_failed", sessionId));
                    }
                }
            }
        }
    }
}
