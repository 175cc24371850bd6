/*
 * Forwards the datagrams the local host game sends on one peer's socket to that peer, and records
 * the endpoints it learns along the way. Each pass receives into one reused 8192-byte buffer,
 * copies out the exact bytes, then picks a target port: 19132 is forwarded as is, a packet that
 * openPacket accepts goes out through sendSignal, and anything else is classified, its sender
 * noted, and sent fragmented to 65534. The endpoint maps it writes live on the service and are
 * shared with other code. Whenever the loop ends, the socket is unregistered from hostSockets and
 * closed.
 */
package com.gardatia.lanbox;

import android.os.SystemClock;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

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
        DatagramPacket packet = new DatagramPacket(new byte[8192], 8192);
        while (service.isRunning(sessionId) && !socket.isClosed()) {
            try {
                // receive shrinks the packet length to the size of the last datagram, so it must
                // be reset each pass; otherwise a short datagram would cap every later one.
                packet.setLength(8192);
                socket.receive(packet);
                // The session can end while receive is blocked; the cleanup below still runs.
                if (!service.isRunning(sessionId)) {
                    break;
                }
                // The buffer is reused by the next receive, so the forwarded bytes must be a
                // separate copy trimmed to the datagram's length.
                byte[] datagram = Arrays.copyOf(packet.getData(), packet.getLength());
                byte[] opened = LanProxyService.openPacket(datagram.length, datagram);
                int targetPort;
                // On port 19132 the datagram skips all parsing and is sent fragmented to the same
                // port on the peer's side.
                if (port == 19132) {
                    targetPort = 19132;
                } else if (opened != null) {
                    // A packet that openPacket can read may also carry a candidate endpoint, which
                    // replaces the peer's host endpoint.
                    InetSocketAddress candidateEndpoint = service.parseCandidateEndpoint(opened);
                    if (candidateEndpoint != null) {
                        service.peerHostEndpoints.put(peerId, candidateEndpoint);
                        Log.i(
                                "LanProxyService",
                                service.buildEventLog("webrtc_host_candidate_ready", service.sessionId)
                                        + " peer=" + peerId + " endpoint=" + candidateEndpoint);
                    }
                    Log.i(
                            "LanProxyService",
                            service.buildEventLog("nethernet_from_host_minecraft", service.sessionId)
                                    + " peer=" + peerId + " bytes=" + packet.getLength());
                    // 7551 selects the sendSignal path below rather than the fragmented send.
                    targetPort = 7551;
                } else {
                    ResponseStatus parsed = service.classifyPacket(datagram.length, datagram);
                    InetSocketAddress remoteEndpoint = new InetSocketAddress(
                            packet.getAddress(), packet.getPort());
                    String transactionId = parsed.transactionId;
                    // With a transaction id, the sender is stored under "peerId:transactionId" in
                    // candidateEndpoints, for example "3:abc" for peer 3.
                    if (transactionId != null) {
                        InetSocketAddress currentEndpoint = service.peerEndpoints.get(peerId);
                        // The peer's current endpoint is dropped only if this datagram came from a
                        // different address and more than 3000 ms have passed since degradedSince.
                        if (currentEndpoint != null
                                && !currentEndpoint.equals(remoteEndpoint)
                                && SystemClock.elapsedRealtime() - service.degradedSince > 3000L) {
                            // The two-argument remove leaves the entry alone if another thread has
                            // already replaced it.
                            service.peerEndpoints.remove(peerId, currentEndpoint);
                        }
                        String negotiationKey = peerId + ":" + transactionId;
                        // The map is cleared as a whole once it reaches 256 entries, which bounds
                        // its size but discards every pending key at once.
                        if (service.candidateEndpoints.size() >= 256) {
                            service.candidateEndpoints.clear();
                        }
                        service.candidateEndpoints.put(negotiationKey, remoteEndpoint);
                    } else {
                        // Without a transaction id the sender becomes the peer's host endpoint,
                        // and when the code is 3 it also becomes the peer's endpoint.
                        service.peerHostEndpoints.put(peerId, remoteEndpoint);
                        if (parsed.code == 3) {
                            service.peerEndpoints.put(peerId, remoteEndpoint);
                        }
                    }
                    service.logThrottled(
                            service.buildEventLog("webrtc_from_host_minecraft", service.sessionId)
                                    + " peer=" + peerId
                                    + " endpoint=" + packet.getAddress().getHostAddress() + ":"
                                    + packet.getPort()
                                    + " bytes=" + packet.getLength());
                    targetPort = 65534;
                }
                if (targetPort == 7551) {
                    service.sendSignal(sessionId, peerId, datagram, datagram.length);
                } else {
                    service.sendFragmented(sessionId, peerId, targetPort, datagram, datagram.length);
                }
            } catch (SocketTimeoutException ignored) {
                // No datagram within the timeout; check the session state again.
            } catch (Exception e) {
                // A failure after the session has stopped or the socket has closed is expected
                // during shutdown, so only a live one is logged; either way the loop ends.
                if (service.isRunning(sessionId) && !socket.isClosed()) {
                    Log.w("LanProxyService", "Host Minecraft receive failed peer=" + peerId, e);
                }
                break;
            }
        }
        // The two-argument remove keeps a newer socket registered under the same key from being
        // unregistered by this finishing loop.
        service.hostSockets.remove(key, socket);
        socket.close();
    }
}
