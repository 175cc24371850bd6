// Stand-in for one of the backend's LAN relay nodes (UDP, no crypto): probe echo, auth with tickets for
// rooms on this node, peer ids (host 2, joiners 3..254 stable per device), ping/pong, forwarding of data
// (type 1) and NACKs (type 12) inside a room, 30 s silence timeout.
package stubserver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class RelayNode implements Runnable {
    static final int HEADER = 42;
    static final long SILENCE_MS = 30_000L;

    static final class Member {
        final BackendServer.Room room;
        final int peer;
        final SocketAddress address;
        final BackendServer.Account account;
        long heardAt;

        Member(BackendServer.Room room, int peer, SocketAddress address, BackendServer.Account account) {
            this.room = room;
            this.peer = peer;
            this.address = address;
            this.account = account;
        }
    }

    final String id, name;
    private final BackendServer server;
    private final DatagramSocket socket;
    private final Map<SocketAddress, Member> byAddress = new HashMap<>();

    RelayNode(BackendServer server, String id, String name, int port) throws IOException {
        this.server = server;
        this.id = id;
        this.name = name;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread thread = new Thread(this, "relay-node-" + id);
        thread.setDaemon(true);
        thread.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void close() {
        socket.close();
    }

    @Override
    public void run() {
        byte[] data = new byte[2048];
        DatagramPacket packet = new DatagramPacket(data, data.length);
        while (!socket.isClosed()) {
            try {
                packet.setLength(data.length);
                socket.receive(packet);
                synchronized (server) {
                    handle(data, packet.getLength(), packet.getSocketAddress());
                }
            } catch (IOException e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    private void handle(byte[] d, int len, SocketAddress from) throws IOException {
        if (len < HEADER || d[0] != 'V' || d[1] != 'H' || d[2] != 'L' || d[3] != 'N') return;
        int bodyLen = (d[40] & 255) << 8 | d[41] & 255;
        if (HEADER + bodyLen > len) return;
        int type = d[5] & 255;
        if (type == 10) {
            // Probe: the same 50 bytes back with type 11 (RelayProbeTask).
            if (len == 50) {
                d[5] = 11;
                socket.send(new DatagramPacket(d, 50, from));
            }
            return;
        }
        if (type == 2) {
            auth(new String(d, HEADER, bodyLen, StandardCharsets.UTF_8), from);
            return;
        }
        Member m = byAddress.get(from);
        if (m == null) return;
        m.heardAt = BackendServer.now();
        BackendServer.Room room = m.room;
        prune(room);
        if (type == 7) {
            byte[] body = new byte[13];
            System.arraycopy(d, HEADER, body, 0, Math.min(8, bodyLen));
            body[8] = (byte) room.members.size();
            body[9] = (byte) (room.members.containsKey(2) ? 1 : 0);
            body[10] = 1;
            body[11] = (byte) (byAddress.size() >> 8);
            body[12] = (byte) byAddress.size();
            send(8, body, from);
        } else if (type == 1) {
            // Byte 6 names the destination; it is rewritten to the sender before forwarding.
            Member to = room.members.get(d[6] & 255);
            if (to == null || to == m) return;
            d[6] = (byte) m.peer;
            socket.send(new DatagramPacket(d, len, to.address));
            m.account.usedBytes += bodyLen;
        } else if (type == 12 && bodyLen >= 2) {
            // NACK: body[0] names the peer whose frames are missing; it gets the requester's id.
            Member to = room.members.get(d[HEADER] & 255);
            if (to == null || to == m) return;
            d[HEADER] = (byte) m.peer;
            socket.send(new DatagramPacket(d, len, to.address));
        }
    }

    /** Type-2 auth with a ticket credential: binds the source to (room, peer) and answers type 3 [peer]. */
    private void auth(String credential, SocketAddress from) throws IOException {
        BackendServer.Ticket t = server.tickets.get(credential);
        BackendServer.Room room = t == null ? null : server.rooms.get(t.roomCode);
        if (room == null || !room.nodeId.equals(id)) return;
        prune(room);
        Integer peer = 2;
        if (!t.role.equals("host")) {
            peer = room.joinerIds.get(t.deviceId);
            for (int candidate = 3; peer == null && candidate <= 254; candidate++) {
                if (!room.joinerIds.containsValue(candidate)) peer = candidate;
            }
            if (peer == null) return;
        }
        if (!room.members.containsKey(peer) && room.members.size() >= BackendServer.ROOM_CAPACITY) return;
        if (peer != 2) room.joinerIds.put(t.deviceId, peer);
        Member old = room.members.remove(peer);
        if (old != null) byAddress.remove(old.address);
        Member previous = byAddress.get(from);
        if (previous != null) remove(previous);
        Member m = new Member(room, peer, from, t.account);
        m.heardAt = BackendServer.now();
        room.members.put(peer, m);
        byAddress.put(from, m);
        send(3, new byte[] {(byte) (int) peer}, from);
    }

    private void send(int type, byte[] body, SocketAddress to) throws IOException {
        byte[] p = new byte[HEADER + body.length];
        p[0] = 'V';
        p[1] = 'H';
        p[2] = 'L';
        p[3] = 'N';
        p[5] = (byte) type;
        p[7] = 1;
        p[40] = (byte) (body.length >> 8);
        p[41] = (byte) body.length;
        System.arraycopy(body, 0, p, HEADER, body.length);
        socket.send(new DatagramPacket(p, p.length, to));
    }

    /** Drops members not heard from for more than 30 s. Caller holds the server lock. */
    void prune(BackendServer.Room room) {
        long now = BackendServer.now();
        for (Iterator<Member> it = room.members.values().iterator(); it.hasNext(); ) {
            Member m = it.next();
            if (now - m.heardAt > SILENCE_MS) {
                it.remove();
                byAddress.remove(m.address);
            }
        }
    }

    private void remove(Member m) {
        m.room.members.remove(m.peer, m);
        byAddress.remove(m.address, m);
    }

    /**
     * DELETE of a room: the host is forgotten. The players left keep their place, so their pings are
     * answered with host online 0 until they stop or fall silent; nothing reaches the host any more.
     */
    void closeRoom(BackendServer.Room room) {
        Member host = room.members.remove(2);
        if (host != null) byAddress.remove(host.address, host);
    }
}
