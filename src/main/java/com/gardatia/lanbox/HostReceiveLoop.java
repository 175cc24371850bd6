package com.gardatia.lanbox;

import android.os.SystemClock;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads datagrams from one host socket for one peer and forwards them through the service until
 * the session stops or the socket closes.
 */
public final class HostReceiveLoop implements Runnable {
    public final LanProxyService service;
    public final long sessionId;
    public final int peerId;
    public final int port;
    public final long key;
    public final DatagramSocket socket;

    public HostReceiveLoop(LanProxyService service, long sessionId, int peerId, int port, long key, DatagramSocket socket) {
        this.service = service;
        this.sessionId = sessionId;
        this.peerId = peerId;
        this.port = port;
        this.key = key;
        this.socket = socket;
    }

    @Override
    public final void run() {
        LanProxyService service2 = this.service;
        long sessionId = this.sessionId;
        int peerId = this.peerId;
        int port = this.port;
        long key = this.key;
        DatagramSocket socket = this.socket;
        byte[] arr = LanProxyService.HEADER_MAGIC;
        // One 8192-byte buffer is reused. receive shrinks the length to the last datagram, so
        // setLength must reset it before each read. Larger datagrams are cut to 8192 bytes.
        DatagramPacket packet = new DatagramPacket(new byte[8192], 8192);
        while (service2.isRunning(sessionId) && !socket.isClosed()) {
            try {
                packet.setLength(8192);
                socket.receive(packet);
                // The session can end while receive is blocked; the cleanup below still runs.
                if (!service2.isRunning(sessionId)) {
                    break;
                }
                // The bytes are copied because the buffer is overwritten by the next receive.
                byte[] arr2 = Arrays.copyOf(packet.getData(), packet.getLength());
                byte[] opened = LanProxyService.openPacket(arr2.length, arr2);
                int targetPort;
                // Traffic on port 19132 is forwarded to 19132 whatever it contains.
                if (port == 19132) {
                    targetPort = 19132;
                } else if (opened != null) {
                    InetSocketAddress candidateEndpoint = service2.parseCandidateEndpoint(opened);
                    if (candidateEndpoint != null) {
                        service2.peerHostEndpoints.put(peerId, candidateEndpoint);
                        Log.i(
                                "LanProxyService",
                                service2.buildEventLog("webrtc_host_candidate_ready", service2.sessionId)
                                        + " peer=" + peerId + " endpoint=" + candidateEndpoint);
                    }
                    Log.i(
                            "LanProxyService",
                            service2.buildEventLog("nethernet_from_host_minecraft", service2.sessionId)
                                    + " peer=" + peerId + " bytes=" + packet.getLength());
                    targetPort = 7551;
                } else {
                    ResponseStatus parsed = service2.classifyPacket(arr2.length, arr2);
                    InetSocketAddress remoteEndpoint = new InetSocketAddress(
                            packet.getAddress(), packet.getPort());
                    String candidateIp = parsed.message;
                    if (candidateIp != null) {
                        InetSocketAddress currentEndpoint = (InetSocketAddress) service2.peerEndpoints.get(peerId);
                        // A known endpoint is dropped for a different sender only after more than
                        // 3000 ms since degradedSince.
                        if (currentEndpoint != null
                                && !currentEndpoint.equals(remoteEndpoint)
                                && SystemClock.elapsedRealtime() - service2.degradedSince > 3000L) {
                            service2.peerEndpoints.remove(peerId, currentEndpoint);
                        }
                        ConcurrentHashMap<String, InetSocketAddress> candidateCache = service2.candidateEndpoints;
                        String negotiationKey = peerId + ":" + candidateIp;
                        // The cache is capped at 256 entries by clearing all of it.
                        if (candidateCache.size() >= 256) {
                            candidateCache.clear();
                        }
                        candidateCache.put(negotiationKey, remoteEndpoint);
                    } else {
                        service2.peerHostEndpoints.put(peerId, remoteEndpoint);
                        if (parsed.code == 3) {
                            service2.peerEndpoints.put(peerId, remoteEndpoint);
                        }
                    }
                    service2.logThrottled(
                            service2.buildEventLog("webrtc_from_host_minecraft", service2.sessionId)
                                    + " peer=" + peerId
                                    + " endpoint=" + packet.getAddress().getHostAddress() + ":"
                                    + packet.getPort()
                                    + " bytes=" + packet.getLength());
                    targetPort = 65534;
                }
                if (targetPort == 7551) {
                    service2.sendLargeFrame(sessionId, peerId, arr2, arr2.length);
                } else {
                    service2.sendFragmented(sessionId, peerId, targetPort, arr2, arr2.length);
                }
            } catch (SocketTimeoutException ignored) {
                // No datagram within the timeout; check the session state again.
            } catch (Exception e) {
                // Errors are logged only while the session and socket are still live; any error
                // ends the loop.
                if (service2.isRunning(sessionId) && !socket.isClosed()) {
                    Log.w("LanProxyService", "Host Minecraft receive failed peer=" + peerId, e);
                }
                break;
            }
        }
        // Removes the mapping only if it still points to this socket, so a newer socket under the
        // same key is kept.
        service2.hostSockets.remove(key, socket);
        socket.close();
    }
}
