package com.gardatia.lanbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** LAN link: host, join, relay game traffic, stop (through the backend stand-in's relay nodes). */
@RunWith(RobolectricTestRunner.class)
public class LanLinkTest {

    /**
     * Host on the second relay node on one "device", join on a second, a game datagram there and back,
     * the host stops and the joiner sees it, then the closed room's code is unknown.
     */
    @Test
    public void hostJoinRelayAndStop() throws Exception {
        TestHost.signIn("lan-host@example.com");
        // The host side sends game traffic to the Wi-Fi address, TestHost's 0.0.0.0, which arrives at
        // 127.0.0.1:19132. This socket is bound there, so it, not the joiner's wildcard listener, gets it.
        Application app = RuntimeEnvironment.getApplication();
        try (DatagramSocket hostGame = gameSocket(new InetSocketAddress("127.0.0.1", 19132));
                DatagramSocket joinGame = gameSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            TextView status = activity.findViewById(R.id.lan_status);
            // Both nodes probed (the app may pick either), then the second is chosen in the menu.
            await(() -> activity.nodes.length() == 2 && activity.nodeLatencies.size() == 2);
            activity.findViewById(R.id.lan_node_menu).performClick();
            activity.nodeMenuList.getChildAt(1).performClick();
            assertEquals("local-2", activity.nodeId);

            activity.findViewById(R.id.lan_role_host).performClick();
            ServiceController<LanProxyService> host = startService(next("START"));
            await(() -> activity.lanActive && activity.latency >= 0 && activity.roomCode.matches("[0-9]{6}"));
            String code = activity.roomCode;
            assertEquals("local-2", activity.activeNodeId);
            assertEquals(activity.getString(R.string.lan_waiting_peer, code), status.getText().toString());
            // Tapping the hosted room's code publishes it in the lobby.
            activity.roomCodeInput.performClick();
            host.withIntent(next("SET_PUBLIC")).startCommand(0, 2);
            await(() -> activity.roomPublic && !activity.visibilityUpdating);
            assertEquals(activity.getString(R.string.lan_room_public),
                    ((TextView) activity.findViewById(R.id.lan_room_visibility)).getText().toString());

            // Second device: the START the join button sends.
            ServiceController<LanProxyService> join = startService(new Intent(app, LanProxyService.class)
                    .setAction("com.gardatia.lanbox.LAN_PROXY_START").putExtra("lan_role", "join")
                    .putExtra("lan_room_code", code).putExtra("lan_auth_token", activity.authToken)
                    .putExtra("lan_node_id", activity.nodeId));
            await(() -> host.get().peerCount == 2 && join.get().peerCount == 2 && join.get().hostPresent
                    && activity.peerCount == 2);
            assertEquals("local-2", join.get().nodeId);
            assertEquals(activity.getString(R.string.lan_room_reachable, code, 2), status.getText().toString());

            // Minecraft on the joining device sends to the local listener (via 127.0.0.2, which only the
            // wildcard listener matches); the host's Minecraft answers.
            byte[] hello = "open-connection-request".getBytes(StandardCharsets.UTF_8);
            joinGame.send(new DatagramPacket(hello, hello.length, InetAddress.getByName("127.0.0.2"), 19132));
            DatagramPacket received = receive(hostGame);
            assertEquals("open-connection-request", text(received));
            byte[] reply = "open-connection-reply".getBytes(StandardCharsets.UTF_8);
            hostGame.send(new DatagramPacket(reply, reply.length, received.getSocketAddress()));
            assertEquals("open-connection-reply", text(receive(joinGame)));

            // The host stops (the joiner's reports reach this screen too, so its button is no longer the host's).
            host.withIntent(new Intent(app, LanProxyService.class).setAction("com.gardatia.lanbox.LAN_PROXY_STOP"))
                    .startCommand(0, 2);
            await(() -> shadowOf(host.get()).isStoppedBySelf() && !join.get().hostPresent);
            // Only the joining device still reports; both devices share this process, so its status shows here.
            await(() -> activity.getString(R.string.lan_host_offline).equals(status.getText().toString()));
            assertEquals("join", activity.activeRole);
            activity.findViewById(R.id.lan_role_join).performClick();
            join.withIntent(next("STOP")).startCommand(0, 2);
            await(() -> shadowOf(join.get()).isStoppedBySelf() && !activity.lanActive);
            assertEquals(activity.getString(R.string.lan_status_idle), status.getText().toString());

            // The closed room's code is now unknown.
            activity.roomCodeInput.setText(code);
            activity.findViewById(R.id.lan_role_join).performClick();
            startService(next("START"));
            await(() -> "room_unavailable".equals(activity.statusReason) && !activity.lanStarting);
            assertEquals(activity.getString(R.string.lan_room_unavailable), status.getText().toString());
        }
    }

    /** The next intent the app sent to LanProxyService with this action (QUERYs from onResume skipped). */
    static Intent next(String action) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!intent.getAction().equals("com.gardatia.lanbox.LAN_PROXY_" + action));
        assertEquals(LanProxyService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static ServiceController<LanProxyService> startService(Intent intent) {
        return Robolectric.buildService(LanProxyService.class, intent).create().startCommand(0, 1);
    }

    static DatagramSocket gameSocket(InetSocketAddress address) throws Exception {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(address);
        socket.setSoTimeout(10000);
        return socket;
    }

    static DatagramPacket receive(DatagramSocket socket) throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        socket.receive(packet);
        return packet;
    }

    static String text(DatagramPacket packet) {
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
