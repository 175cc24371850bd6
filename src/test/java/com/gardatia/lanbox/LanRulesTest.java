/*
 * Checks the LAN link's rules by driving LanProxyService and MainActivity directly under
 * Robolectric. session builds a service that is already active and relay-ready, with a tunnel
 * socket that sends to a loopback socket held in relay, so fromRelay and relayQuiet can read
 * exactly what the service put on the wire. deliver feeds captured frames back in as if a peer
 * sent them, and frame and nackTo build sequenced data frames and NACK requests by hand. relay is
 * created on the first session call in a test, shared by every later session in that test, and
 * closed in close.
 */
package com.gardatia.lanbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.widget.TextView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

/** Rules the LAN link rests on: relay framing, NACK limits, stale-entry pruning, status precedence. */
@RunWith(RobolectricTestRunner.class)
public class LanRulesTest {
    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    /**
     * Loopback socket standing in for the relay server; null until the first session call, which
     * opens it on an ephemeral port with a 500 ms receive timeout.
     */
    DatagramSocket relay;

    @After
    public void close() {
        if (relay != null) relay.close();
    }

    /** A running session whose tunnel talks to the test's "relay" socket. */
    LanProxyService session(String role) throws Exception {
        // Later sessions in the same test reuse this socket, so a host and a joiner both send to
        // the one place the test reads.
        if (relay == null) {
            relay = new DatagramSocket(0, LOOPBACK);
            relay.setSoTimeout(500);
        }
        // The fields below are set by hand rather than through a real relay handshake, which
        // leaves the service ready to send straight to relayAddress:relayPort.
        LanProxyService service = Robolectric.buildService(LanProxyService.class).create().get();
        service.sessionId = 1;
        service.active = true;
        service.role = role;
        service.relayReady = true;
        service.tunnelSocket = new DatagramSocket(0, LOOPBACK);
        // The short timeout keeps any receive on the tunnel socket from blocking a test for long.
        service.tunnelSocket.setSoTimeout(200);
        service.relayAddress = LOOPBACK;
        service.relayPort = relay.getLocalPort();
        return service;
    }

    /**
     * Blocks for up to the 500 ms relay timeout and returns only the received bytes, trimmed to
     * the packet length from a 2048-byte buffer.
     */
    byte[] fromRelay() throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        relay.receive(packet);
        return Arrays.copyOf(packet.getData(), packet.getLength());
    }

    /**
     * True when nothing reaches the relay within its 500 ms timeout, which is how the tests show
     * that a send did not happen.
     */
    boolean relayQuiet() throws Exception {
        try {
            fromRelay();
            return false;
        } catch (SocketTimeoutException expected) {
            return true;
        }
    }

    /**
     * On frames sent to the relay, byte 6 holds the destination peer. deliver writes fromPeer into
     * that byte of a copy, so the captured frame stays unchanged, then routes it as an inbound
     * packet along with the header parsed by openRelayPacket.
     */
    static void deliver(LanProxyService service, byte[] packet, int fromPeer) {
        byte[] copy = packet.clone();
        copy[6] = (byte) fromPeer;
        service.routeInboundPacket(NativeNetherNetCore.openRelayPacket(copy.length, copy, null), 1, copy);
    }

    @Test
    public void framesAreSplitAndReassembledOnce() throws Exception {
        LanProxyService host = session("host");
        byte[] data = new byte[3000];
        new Random(7).nextBytes(data);
        // 3000 bytes to peer 3 on port 19132 leave as three frames. Each 42-byte header carries
        // the payload length at 40, and each body holds a sequence at 42, the port at 46, the
        // fragment index at 48, the fragment count at 49 and the whole length at 50.
        host.sendFragmented(1, 3, 19132, data, data.length);
        byte[][] frames = new byte[3][];
        for (int index = 0; index < 3; index++) {
            byte[] frame = frames[index] = fromRelay();
            assertEquals("VHLN", new String(frame, 0, 4, "US-ASCII"));
            assertEquals(1, frame[5]); // data
            assertEquals(3, frame[6]); // destination peer
            assertEquals(1, frame[7]); // copies
            assertEquals(frame.length - 42, LanProxyService.readUnsignedShortBE(40, frame));
            assertEquals(1, LanProxyService.readIntBigEndian(42, frame)); // one sequence per frame
            assertEquals(19132, LanProxyService.readUnsignedShortBE(46, frame));
            assertEquals(index, frame[48]);
            assertEquals(3, frame[49]);
            assertEquals(3000, LanProxyService.readUnsignedShortBE(50, frame));
        }
        // The joiner gets them out of order and twice; Minecraft sees the frame once.
        LanProxyService join = session("join");
        try (DatagramSocket game = new DatagramSocket(0, LOOPBACK)) {
            game.setSoTimeout(300);
            join.localSocket = new DatagramSocket(0, LOOPBACK);
            join.localEndpoint = (java.net.InetSocketAddress) game.getLocalSocketAddress();
            // Order 2, 0, 0, 1, 2 sends a duplicate before completion (index 0) and another after
            // (index 2); only the first full set may reach the game socket.
            for (int index : new int[] {2, 0, 0, 1, 2}) deliver(join, frames[index], 2);
            DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
            game.receive(packet);
            assertArrayEquals(data, Arrays.copyOf(packet.getData(), packet.getLength()));
            try {
                game.receive(packet);
                throw new AssertionError("delivered twice");
            } catch (SocketTimeoutException expected) {
                // completed frames drop late copies
            }
        }
    }

    @Test
    public void nacksAskForAtMostSixteenAndReplayOnlyValidRequests() throws Exception {
        LanProxyService join = session("join");
        // Frames with sequences 1 and then 20 from peer 2 leave a gap of 2 through 19, which is 18
        // missing sequences.
        byte[] first = frame(join, 1);
        deliver(join, first, 2);
        deliver(join, frame(join, 20), 2); // 2..19 missing
        // Moves the Robolectric clock forward so the gap counts as old enough to ask for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        new LanProxyTask(join, 1, 6).run();
        byte[] nack = fromRelay();
        assertEquals(12, nack[5]);
        assertEquals(2, nack[42]); // the peer whose frames are missing
        assertEquals(16, nack[43]);
        // 42-byte header plus a peer byte, a count byte and sixteen 4-byte sequences: 42 + 2 + 64
        // = 108 bytes.
        assertEquals(42 + 2 + 16 * 4, nack.length);
        new LanProxyTask(join, 1, 6).run();
        assertEquals(2, fromRelay()[43]); // the other two; the sixteen wait for the resend interval
        new LanProxyTask(join, 1, 6).run();
        // All 18 have now been asked for once, so a third run right away sends nothing.
        assertTrue(relayQuiet());

        // The sender replays a stored frame for a well-formed request only.
        LanProxyService host = session("host");
        // One byte to peer 3 is sent with sequence 1, and the host keeps that frame so it can be
        // replayed.
        host.sendFragmented(1, 3, 19132, new byte[] {42}, 1);
        byte[] sent = fromRelay();
        // Runs the host's receive loop on its own thread so the NACKs below are read from the
        // tunnel socket; clearing active in finally ends the loop before join.
        Thread loop = new Thread(new LanProxyTask(host, 1, 0));
        loop.start();
        try {
            // Body layout is peer, count, then count big-endian sequences. Here 7 bytes do not
            // match 2 + 4 * 1 = 6.
            nackTo(host, new byte[] {3, 1, 0, 0, 0, 1, 0}); // size != 2 + 4 * count
            // A count of zero is refused even though its size, 2 + 0, matches.
            nackTo(host, new byte[] {3, 0});
            byte[] tooMany = new byte[2 + 17 * 4];
            tooMany[0] = 3;
            tooMany[1] = 17;
            // 17 sequences are over the limit of sixteen, even with a matching size of 2 + 68 = 70
            // bytes.
            nackTo(host, tooMany);
            assertTrue(relayQuiet());
            // Peer 3, count 1 and sequence 1 in 6 bytes: this request must replay the stored frame
            // byte for byte.
            nackTo(host, new byte[] {3, 1, 0, 0, 0, 1});
            assertArrayEquals(sent, fromRelay());
        } finally {
            host.active = false;
            loop.join();
        }
    }

    /**
     * Seeds the peer-2 send counter at sequence - 1 so the next data frame carries sequence. For
     * example, frame(join, 20) seeds 19 and the frame goes out as 20.
     */
    byte[] frame(LanProxyService service, int sequence) throws Exception {
        service.sendSequences.put(2, new java.util.concurrent.atomic.AtomicInteger(sequence - 1));
        service.sendFragmented(1, 2, 19132, new byte[] {1, 2, 3}, 3);
        return fromRelay();
    }

    /**
     * Builds a type-12 relay packet (the NACK type asserted above) and sends it from the relay
     * socket to the service's tunnel socket.
     */
    void nackTo(LanProxyService service, byte[] body) throws Exception {
        byte[] packet = new byte[42 + body.length];
        assertTrue(NativeNetherNetCore.writeRelayHeader(packet, body.length, 12, 0, null, 1));
        System.arraycopy(body, 0, packet, 42, body.length);
        relay.send(new DatagramPacket(packet, packet.length, service.tunnelSocket.getLocalSocketAddress()));
    }

    @Test
    public void staleEntriesArePruned() throws Exception {
        LanProxyService service = session("host");
        long now = android.os.SystemClock.elapsedRealtime();
        service.fragmentBuffers.put(1L, new TimedByteBuffer(2, 10));
        service.completedFrames.put(2L, now);
        service.recentFrames.put(3L, now);
        service.frameBatches.put(4L, new TimedByteBlocks(1));
        service.pendingRecoveries.put(5L, new DelayedValue(5, now));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // The task is run directly so pruning happens now, against the advanced clock.
        new LanProxyTask(service, 1, 5).run();
        assertTrue(service.frameBatches.isEmpty());
        assertTrue(service.pendingRecoveries.isEmpty());
        assertEquals(1, service.fragmentBuffers.size()); // these keep 3000 ms
        assertEquals(1, service.completedFrames.size());
        assertEquals(1, service.recentFrames.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1801));
        new LanProxyTask(service, 1, 5).run();
        assertTrue(service.fragmentBuffers.isEmpty() && service.completedFrames.isEmpty() && service.recentFrames.isEmpty());
    }

    /**
     * Only a loss of the network the relay was reached on may tear the tunnel down.
     */
    @Test
    public void losingTheSessionsWifiDropsTheTunnel() throws Exception {
        LanProxyService service = session("join");
        Network wifi = ShadowNetwork.newInstance(7);
        service.relayNetwork = wifi;
        service.registerWifiCallback();
        ConnectivityManager connectivity = service.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            // Each callback registered with the connectivity manager gets the loss of a different
            // network id, which must leave the session as it was.
            callback.onLost(ShadowNetwork.newInstance(8)); // another network: no effect
        }
        assertTrue(service.relayReady && service.tunnelSocket != null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(wifi);
        }
        assertEquals(5, service.state);
        // Losing relayNetwork moves the service to state 5 and clears the ready flag, the tunnel
        // socket and the stored network.
        assertTrue(!service.relayReady && service.tunnelSocket == null && service.relayNetwork == null);
    }

    /**
     * The status line is derived from one broadcast's extras. A reason beats the ready state,
     * latency -1 shows connecting, a joiner with the same extras shows host offline, and a
     * starting flag or a lone reason decide on their own.
     */
    @Test
    public void statusPrecedence() throws Exception {
        TestHost.signIn("lan-rules@example.com");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.lan_status);
        Intent hostReady = new Intent().putExtra("lan_active", true).putExtra("lan_ready", true)
                .putExtra("lan_role", "host").putExtra("lan_room_code", "123456").putExtra("lan_peer_count", 1)
                .putExtra("lan_latency_ms", 20);
        activity.statusReceiver.onReceive(activity, hostReady);
        assertEquals(activity.getString(R.string.lan_waiting_peer, "123456"), status.getText().toString());
        activity.statusReceiver.onReceive(activity, new Intent(hostReady).putExtra("lan_reason", "lobby_update_failed"));
        assertEquals(activity.getString(R.string.lan_lobby_update_failed), status.getText().toString());
        activity.statusReceiver.onReceive(activity, new Intent(hostReady).putExtra("lan_latency_ms", -1));
        assertEquals(activity.getString(R.string.lan_status_connecting, "123456"), status.getText().toString());
        activity.statusReceiver.onReceive(activity, new Intent(hostReady).putExtra("lan_role", "join"));
        assertEquals(activity.getString(R.string.lan_host_offline), status.getText().toString());
        activity.statusReceiver.onReceive(activity, new Intent().putExtra("lan_starting", true).putExtra("lan_role", "host"));
        assertEquals(activity.getString(R.string.lan_status_creating), status.getText().toString());
        activity.statusReceiver.onReceive(activity, new Intent().putExtra("lan_reason", "native_core_unavailable"));
        assertEquals(activity.getString(R.string.lan_create_failed), status.getText().toString());
    }
}
