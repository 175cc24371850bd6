/*
 * Runs the proxy service's background work as one Runnable, with kind choosing a branch: three
 * blocking receive loops (the relay tunnel, the game LAN socket and the local socket) and one-shot
 * jobs for heartbeats, registration, socket rebinds, cache pruning, gap requests, loss accounting,
 * status and overlay updates, and closing the room. Every branch works on fields of the shared
 * LanProxyService. Relay state is guarded by stateLock and the recovery maps by packetLock. Each
 * branch checks isRunning or canRelay against its own generation, so a task created for an earlier
 * session returns or does nothing. Kind 3 hands registration to a kind 11 task on auxExecutor, and
 * registrationPending keeps only one of those in flight.
 */
package com.gardatia.lanbox;

import android.net.Network;
import android.os.SystemClock;
import android.util.Log;


import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

/* Background tasks of the proxy service; kind selects the task. */
public final class LanProxyTask implements Runnable {
    /**
     * Selects which branch of run() executes; the three receive-loop kinds (0, 1 and the default,
     * started as 13) keep their own buffers and exit once isRunning(generation) turns false.
     */
    public final int kind;
    public final LanProxyService service;
    /**
     * Passed to every check and call this task makes on the service, tying the task to the session
     * it was created for.
     */
    public final long generation;
    public LanProxyTask(LanProxyService service, long generation, int kind) {
        this.kind = kind; this.service = service; this.generation = generation;
    }
    @Override public void run() { switch (kind) { case 0: {
        // Relay loop: one 1400-byte buffer is reused for every datagram. openRelayPacket gets the
        // raw length, the buffer and roomKey; a negative result drops the datagram, and otherwise
        // fields are read from the same buffer at fixed offsets.
        final byte[] data = new byte[1400];
        final DatagramPacket packet = new DatagramPacket(data, data.length);
        receiveLoop: while (service.isRunning(generation)) {
            // Without a tunnel socket the loop sleeps 50 ms and tries again rather than exiting.
            DatagramSocket socket = service.getTunnelSocket(); if (socket == null) { SystemClock.sleep(50); continue; }
            // setLength restores the full capacity, because receive shrinks the packet length to
            // the size of the last datagram. Timeouts and socket exceptions restart the loop
            // silently; other errors are logged only while the session still runs.
            try { packet.setLength(data.length); socket.receive(packet); }
            catch (final SocketTimeoutException ignored) { continue; }
            catch (final SocketException ignored) { continue; }
            catch (final Exception error) { if (service.isRunning(generation)) Log.w("LanProxyService", service.buildEventLog("relay_receive_failed", generation), error); continue; }
            // Re-checked after the blocking receive, because the session may have ended while it
            // waited.
            if (!service.isRunning(generation)) return;
            final int size = NativeNetherNetCore.openRelayPacket(packet.getLength(), data, service.roomKey); if (size < 0) continue;
            // Every packet that opens counts as relay activity; kind 4 compares lastRelayAt with
            // its 25 s limit when deciding on a rebind.
            synchronized (service.stateLock) { if (!service.isRunning(generation)) return; service.lastRelayAt = SystemClock.elapsedRealtime(); }
            final int type = data[5] & 255;
            if (type == 8 && size >= 10) {
                // Pong: bytes 42..49 hold the send time, shifted in one byte at a time as a
                // big-endian long. Subtracting it from elapsedRealtime gives the round trip,
                // clamped to 0..60000 ms; for example, sentAt 10000 and now 10045 give 45 ms.
                long sentAt = 0L; for (int index = 0; index < 8; index++) sentAt = sentAt << 8 | (data[42 + index] & 255L);
                final int peers = data[50] & 255; final boolean hostOnline = data[51] != 0;
                // Shorter pongs omit these fields: copies default to 3 and are clamped to 1..5, and
                // the registration count defaults to 0.
                final int copies = size >= 11 ? data[52] & 255 : 3;
                // Read with readUnsignedShortBE starting at offset 53.
                final int registrations = size >= 13 ? LanProxyService.readUnsignedShortBE(53, data) : 0;
                // Under stateLock the pong sets latency, peer count, host presence and
                // relayCopies, stamps relayRegisteredAt, marks the relay ready and moves the state
                // to 3. broadcastStatus runs after the lock is released.
                synchronized (service.stateLock) { if (!service.isRunning(generation)) continue; service.latencyMs = (int) Math.max(0L, Math.min(60000L, SystemClock.elapsedRealtime() - sentAt)); service.peerCount = peers; service.hostPresent = hostOnline; service.relayCopies = Math.max(1, Math.min(5, copies)); Math.max(0, Math.min(10000, registrations)); service.relayRegisteredAt = SystemClock.elapsedRealtime(); service.relayReady = true; service.transitionState(3, generation, "pong-received"); } service.broadcastStatus(); continue;
            }
            if (type == 3) {
                // Byte 42 carries the peer id assigned by the relay.
                final int assignedPeer = data[42] & 255;
                // Only an assigned peer id in 2..254 marks the relay ready; anything else is
                // ignored.
                synchronized (service.stateLock) { if (!service.isRunning(generation) || assignedPeer < 2 || assignedPeer > 254) continue; service.relayReady = true; } service.broadcastStatus(); continue;
            }
            // Type 9: if setRelayError returns false the task just returns; otherwise it stops the
            // session with reason server-disconnect and stops the service, and the loop ends
            // either way.
            if (type == 9) { if (!service.setRelayError("disconnected_by_admin", generation)) return; service.stopSession("server-disconnect", generation); service.stopSelf(); return; }
            if (type == 12 && size >= 6) {
                // Type 12 is a replay request: byte 42 names the requesting peer, byte 43 gives
                // the count, and 4-byte sequences follow from offset 44.
                final int sourcePeer = data[42] & 255; final int count = data[43] & 255;
                // The size must be exactly two header bytes plus four per sequence, so 3 sequences
                // need size 14; counts outside 1..16 are dropped.
                if (count < 1 || count > 16 || size != count * 4 + 2) continue;
                int replayed = 0;
                for (int index = 0; index < count; index++) {
                    final int sequence = LanProxyService.readIntBigEndian(44 + index * 4, data);
                    // Batches are keyed by peer in the high 32 bits and the sequence, masked to
                    // unsigned, in the low 32 bits. Batches 1200 ms old or older are skipped.
                    final TimedByteBlocks batch = service.frameBatches.get((long) sourcePeer << 32 | sequence & 4294967295L);
                    if (batch == null || SystemClock.elapsedRealtime() - batch.createdAt >= 1200) continue;
                    for (final byte[] frame : batch.blocks) if (frame != null) {
                        // replayed adds byte 7 of each frame, clamped to 1..5. A failed send
                        // abandons the rest of the request and returns to receiving.
                        try { service.sendWithRetransmits(generation, frame); replayed += Math.max(1, Math.min(5, frame[7] & 255)); }
                        catch (Exception error) { Log.w("LanProxyService", service.buildEventLog("relay_replay_failed", generation), error); continue receiveLoop; }
                    }
                }
                if (replayed > 0) Log.i("LanProxyService", service.buildEventLog("relay_replayed", generation) + " targetPeer=" + sourcePeer + " frames=" + replayed);
                continue;
            }
            // Only type 1 packets with a size of 11 or more are routed; any other type is dropped
            // here.
            if (type != 1 || size < 11) continue;
            final long now = SystemClock.elapsedRealtime();
            // Receive window: it opens on the first data packet and rxMaxGapMs keeps the longest
            // pause between packets. Once a window reaches 1000 ms, its totals are logged and
            // reset.
            if (service.rxWindowStart == 0L) service.rxWindowStart = now;
            if (service.lastRxAt != 0L) service.rxMaxGapMs = Math.max(service.rxMaxGapMs, now - service.lastRxAt);
            service.lastRxAt = now; service.rxWindowPackets++; service.rxWindowBytes += size;
            final long elapsed = now - service.rxWindowStart;
            if (elapsed >= 1000) { Log.i("LanProxyService", service.buildEventLog("relay_rx_window", service.sessionId) + " windowMs=" + elapsed + " packets=" + service.rxWindowPackets + " bytes=" + service.rxWindowBytes + " maxGapMs=" + service.rxMaxGapMs); service.rxWindowStart = now; service.rxMaxGapMs = 0L; service.rxWindowPackets = 0; service.rxWindowBytes = 0L; }
            service.routeInboundPacket(size, generation, data);
        } return; } case 1: {
        // Game loop: reads datagrams from lanSocket into an 8192-byte buffer that is reused and
        // reset to full length before each receive.
        final byte[] data = new byte[8192];
        final DatagramPacket packet = new DatagramPacket(data, data.length);
        while (service.isRunning(generation)) {
            try {
                packet.setLength(data.length); service.lanSocket.receive(packet); if (!service.isRunning(generation)) return;
                // Packets openPacket accepts are signals, sent fragmented on port tag 7551 and resent
                // twice; all others go fragmented once on port tag 65534.
                if (LanProxyService.openPacket(packet.getLength(), packet.getData()) != null) {
                    service.markOnline(); Log.i("LanProxyService", service.buildEventLog("nethernet_from_minecraft", generation) + " bytes=" + packet.getLength());
                    service.sendSignal(generation, 2, packet.getData(), packet.getLength());
                } else {
                    final ResponseStatus classification = service.classifyPacket(packet.getLength(), packet.getData());
                    // The sender of every non-signal datagram becomes fallbackEndpoint.
                    final InetSocketAddress peer = new InetSocketAddress(packet.getAddress(), packet.getPort()); service.fallbackEndpoint = peer;
                    // A packet with a transaction id maps that id to its sender in stunEndpoints,
                    // which is emptied at 256 entries to bound its size. A sender other than
                    // defaultEndpoint clears that endpoint once degradedSince is more than 3 s
                    // old. Without an id, classification code 3 makes the sender the default
                    // endpoint.
                    if (classification.transactionId != null) {
                        if (service.defaultEndpoint != null && !service.defaultEndpoint.equals(peer) && SystemClock.elapsedRealtime() - service.degradedSince > 3000) service.defaultEndpoint = null;
                        if (service.stunEndpoints.size() >= 256) service.stunEndpoints.clear();
                        service.stunEndpoints.put(classification.transactionId, peer);
                    } else if (classification.code == 3) service.defaultEndpoint = peer;
                    service.logThrottled(service.buildEventLog("webrtc_from_minecraft", generation) + " endpoint=" + peer + " bytes=" + packet.getLength());
                    service.sendFragmented(generation, 2, 65534, packet.getData(), packet.getLength());
                }
            } catch (final SocketTimeoutException ignored) {} catch (final Exception error) { if (service.isRunning(generation)) Log.w("LanProxyService", service.buildEventLog("game_receive_failed", generation), error); }
        } return; } case 2: {
        service.sendHeartbeat(generation); return; } case 3: {
        // compareAndSet lets only one registration run at a time; the kind 11 task clears the flag
        // in its finally block, even when sending fails.
        if (service.canRelay(generation) && service.registrationPending.compareAndSet(false, true)) service.auxExecutor.execute(new LanProxyTask(service, generation, 11)); return; } case 4: {
        // A rebind needs more than 25 s with neither relay traffic nor registration, a state other
        // than 5, and at least 8 s since the last rebind. For example, last activity at 100000 and
        // now 126000 gives 26000, which is past the limit. The state passes through 4 to 6, and
        // the rebind goes ahead only if it reads 6 afterwards.
        boolean rebind; synchronized (service.stateLock) { long now = SystemClock.elapsedRealtime(); long lastActivity = Math.max(service.relayRegisteredAt, service.lastRelayAt); rebind = service.isRunning(generation) && service.state != 5 && now - lastActivity > 25000 && now - service.lastRebindAt >= 8000; if (rebind) { service.lastRebindAt = now; service.transitionState(4, generation, "pong-timeout"); service.relayReady = false; service.transitionState(6, generation, "socket-rebind"); rebind = service.state == 6; } } if (!rebind) return;
        try {
            service.broadcastStatus(); final Network network = service.relayNetwork;
            // Without a relay network the relay moves to state 5 and the tunnel socket is closed;
            // later kind 4 runs then skip, since they require a state other than 5.
            if (network == null) { synchronized (service.stateLock) { if (!service.isCurrentSession(generation) || !service.isActive()) return; service.relayReady = false; service.transitionState(5, generation, "wifi-unavailable"); } service.closeTunnelSocket(); service.broadcastStatus(); return; }
            final InetAddress address = network.getByName(service.relayHost);
            // The host is resolved through that Network. Auth and a heartbeat are sent only if
            // both the new address and the socket swap succeed.
            if (service.setRelayAddress(generation, address) && service.swapTunnelSocket(generation, 6, LanProxyService.createBoundSocket(network))) { service.sendSessionAuth(generation); service.sendHeartbeat(generation); }
        } catch (Exception error) { Log.w("LanProxyService", service.buildEventLog("recovery_failed", generation), error); } return; } case 5: {
        // Prunes fragment buffers, completed frames and recent frames after 3 s, and frame batches
        // and pending recoveries at 1200 ms, the same age limit the replay and gap-request paths
        // use.
        if (!service.isRunning(generation)) return; long now = SystemClock.elapsedRealtime(); long cutoff = now - 3000;
        service.fragmentBuffers.entrySet().removeIf(entry -> entry.getValue().createdAt < cutoff);
        service.completedFrames.entrySet().removeIf(entry -> entry.getValue() < cutoff);
        service.frameBatches.entrySet().removeIf(entry -> now - entry.getValue().createdAt >= 1200);
        service.pendingRecoveries.entrySet().removeIf(entry -> now - entry.getValue().missingSince >= 1200);
        service.recentFrames.entrySet().removeIf(entry -> entry.getValue() < cutoff); return; } case 6: {
        if (!service.canRelay(generation)) return; long now = SystemClock.elapsedRealtime();
        // The resend interval is latency plus 30 ms, clamped to 100..400 ms, or 200 ms when no
        // latency has been measured. For example, 90 ms gives 120 ms and 500 ms gives 400 ms.
        int latency = service.latencyMs; long nackInterval = latency <= 0 ? 200L : Math.max(100L, Math.min(400L, latency + 30L));
        // requestedCopies 1..5 picks delay index 0..4; a gap must be older than that delay plus 20
        // ms, and at least 40 ms, before it is requested.
        int delayIndex = Math.max(1, Math.min(5, service.requestedCopies)) - 1; long minimumAge = Math.max(40L, LanProxyService.RETRANSMIT_DELAYS_MS[delayIndex] + 20L);
        // For each peer in lastSequence, missing sequences are gathered first from
        // pendingRecoveries and then from incomplete fragment buffers. Each chosen entry is
        // stamped with lastNackAt so it is not asked for again within nackInterval.
        for (final Integer sourcePeer : service.lastSequence.keySet()) {
            final int[] sequences = new int[16]; int count = 0;
            synchronized (service.packetLock) {
                // At most 16 sequences per peer per run, the limit a type 12 request allows. Keys
                // go into nackedKeys so kind 7 counts them as missing.
                for (final Map.Entry<Long, DelayedValue> entry : service.pendingRecoveries.entrySet()) { if ((int) (entry.getKey() >>> 32) != sourcePeer) continue; final DelayedValue pending = entry.getValue(); final long age = now - pending.missingSince; if (age >= 1200) { service.pendingRecoveries.remove(entry.getKey(), pending); continue; } if (age < minimumAge || now - pending.lastNackAt < nackInterval) continue; sequences[count++] = pending.sequence; service.nackedKeys.add(entry.getKey()); pending.lastNackAt = now; if (count == 16) break; }
                if (count < 16) for (final Map.Entry<Long, TimedByteBuffer> entry : service.fragmentBuffers.entrySet()) {
                    if ((int) (entry.getKey() >>> 32) != sourcePeer) continue; final TimedByteBuffer partial = entry.getValue(); final long age = now - partial.createdAt;
                    if (age < minimumAge || age >= 1200 || now - partial.lastNackAt < nackInterval) continue;
                    // The low 32 bits of the buffer key give the sequence; sequences already taken
                    // from pendingRecoveries are skipped.
                    int sequence = (int) (entry.getKey() & 4294967295L); boolean duplicate = false; for (int index = 0; index < count; index++) if (sequences[index] == sequence) { duplicate = true; break; }
                    if (duplicate) continue; sequences[count++] = sequence; service.nackedKeys.add(entry.getKey()); partial.lastNackAt = now; if (count == 16) break;
                }
            }
            // Payload: peer byte, count byte, then each sequence as a big-endian int, sent as
            // control type 12. This matches the length rule the relay loop applies to incoming
            // replay requests.
            if (count == 0) continue; final byte[] payload = new byte[2 + count * 4]; payload[0] = (byte) (sourcePeer & 255); payload[1] = (byte) count;
            for (int index = 0; index < count; index++) LanProxyService.writeIntBigEndian(payload, 2 + index * 4, sequences[index]);
            try { service.sendControlPacket(generation, 12, payload, payload.length); Log.i("LanProxyService", service.buildEventLog("relay_nack", generation) + " sourcePeer=" + sourcePeer + " count=" + count); }
            catch (Exception error) { Log.w("LanProxyService", service.buildEventLog("relay_nack_failed", generation), error); }
        } return; } case 7: {
        // expectedFrames is read and zeroed in one atomic step and nackedKeys is emptied, so each
        // run measures only what happened since the previous run.
        if (!service.isRunning(generation)) return; long expected = service.expectedFrames.getAndSet(0); int missing = service.nackedKeys.size(); service.nackedKeys.clear();
        // Loss is stored in hundredths of a percent and capped at 10000; for example, 3 missing
        // out of 200 expected gives 150, logged as 1.50%.
        service.downlinkLossHundredths = expected > 0 ? (int) Math.min(10000, missing * 10000L / expected) : 0;
        long now = SystemClock.elapsedRealtime(); int phase = service.requestedCopies;
        // Any loss raises requestedCopies by one up to 5; it drops by one only after 60 s with
        // traffic and no loss.
        if (missing > 0) { service.requestedCopies = Math.min(5, phase + 1); service.copiesChangedAt = now; }
        else if (expected > 0 && now - service.copiesChangedAt >= 60000) { service.requestedCopies = Math.max(1, phase - 1); service.copiesChangedAt = now; }
        Log.i("LanProxyService", service.buildEventLog("link_quality", generation) + " direction=downlink loss=" + String.format(Locale.ROOT, "%.2f%%", service.downlinkLossHundredths / 100.0) + " expected=" + expected + " missing=" + missing + " copies=" + service.requestedCopies); return; } case 8: {
        // Posts the update to the main handler with the latency read at this moment.
        if (service.isRunning(generation)) { int latency = service.latencyMs; service.mainHandler.post(new StatusUpdateTask(service, generation, latency)); } return; } case 9: {
        if (!service.isRunning(generation)) return;
        // The overlay is created on first show, and runtime failures while showing it are logged
        // rather than thrown.
        try { if (service.statsOverlay == null) service.statsOverlay = new StatsOverlay(service); service.statsOverlay.show(service.buildOverlayText(service.connectionPhase, service.latencyMs), generation); Log.i("LanProxyService", service.buildEventLog("stats_overlay_shown", generation)); } catch (RuntimeException error) { Log.w("LanProxyService", service.buildEventLog("stats_overlay_failed", generation), error); } return; } case 10: {
        // Reads statsOverlay into a local before the null check and uses only that local.
        final StatsOverlay overlay = service.statsOverlay; if (overlay != null) overlay.hide(generation); return; } case 11: {
        try { if (service.canRelay(generation)) service.sendSessionAuth(generation); }
        catch (Exception error) { Log.w("LanProxyService", service.buildEventLog("registration_failed", generation), error); } finally { service.registrationPending.set(false); } return; } case 12: {
        // Takes a snapshot under stateLock: the room is closed only for the current session in the
        // host role with a six-digit room code.
        String authToken; String roomCode; boolean hostRoom; synchronized (service.stateLock) { hostRoom = service.isCurrentSession(generation) && "host".equals(service.role) && service.roomCode.matches("[0-9]{6}"); authToken = service.authToken; roomCode = service.roomCode; }
        // The session is stopped before any request. Without a host room or a token, the service
        // simply stops.
        service.stopSession("requested", generation); if (!hostRoom || authToken.isEmpty()) { service.stopSelf(); return; }
        Exception lastError = null;
        try {
            // Up to 3 DELETE attempts with 3 s timeouts, pausing 150 ms and then 300 ms between
            // them. The first success logs and returns, and the finally block stops the service on
            // every path. The room code is URL-encoded with spaces sent as %20.
            for (int attempt = 0; attempt < 3; attempt++) {
                try { AppUtils.sendJsonRequest("DELETE", "/api/mobile/lan/rooms/" + URLEncoder.encode(roomCode, StandardCharsets.UTF_8.name()).replace("+", "%20"), authToken, null, 3000, 3000); Log.i("LanProxyService", service.buildEventLog("room_close_confirmed", generation) + " room=" + roomCode); return; }
                catch (Exception error) { lastError = error; if (attempt < 2) Thread.sleep(150L * (attempt + 1)); }
            } throw lastError == null ? new IllegalStateException("Unable to close room.") : lastError;
        } catch (Exception error) { Log.w("LanProxyService", service.buildEventLog("room_close_failed", generation) + " room=" + roomCode, error); } finally { service.stopSelf(); } return; } default: {
        // Local loop: each datagram on localSocket records its sender as localEndpoint before it
        // is inspected.
        final byte[] data = new byte[8192];
        final DatagramPacket packet = new DatagramPacket(data, data.length);
        localLoop: while (service.isRunning(generation)) {
            try {
                packet.setLength(data.length); service.localSocket.receive(packet); if (!service.isRunning(generation)) return;
                service.localEndpoint = new InetSocketAddress(packet.getAddress(), packet.getPort());
                final byte[] received = packet.getData();
                // Unconnected ping: id 1, 8-byte time, then the offline magic
                if (packet.getLength() == 33 && (received[0] & 255) == 1) {
                    boolean magicMatches = true;
                    // Bytes 9..24 are compared with OFFLINE_MESSAGE_MAGIC. A match is answered
                    // locally, and any other datagram is forwarded fragmented with port tag 19132.
                    for (int index = 0; index < 16; index++) if (received[index + 9] != LanProxyService.OFFLINE_MESSAGE_MAGIC[index]) { magicMatches = false; break; }
                    if (magicMatches) { service.answerUnconnectedPing(generation); continue localLoop; }
                }
                service.sendFragmented(generation, 2, 19132, packet.getData(), packet.getLength());
            } catch (final SocketTimeoutException ignored) {} catch (final Exception error) { if (service.isRunning(generation)) Log.w("LanProxyService", service.buildEventLog("local_receive_failed", generation), error); }
        } return; } } }
}
