/*
 * onStartCommand handles four kinds of intent. START increments sessionId under stateLock, resets
 * the session fields and hands the request to a ServiceTask on workerPool. STOP runs LanProxyTask
 * kind 12. SET_PUBLIC runs a LobbyUpdateTask for a host with a six-digit room code. Any other
 * action only reports status. startSchedulers runs the periodic LanProxyTask kinds, and
 * broadcastStatus reports the session as running only once that scheduler exists. Outgoing
 * datagrams are split into relay frames by sendFragmented, and incoming type-1 frames are
 * reassembled under packetLock by routeInboundPacket and forwarded to local sockets by role.
 * stopSession closes the sockets, releases the locks and clears the frame maps before it
 * broadcasts the stopped state.
 */
package com.gardatia.lanbox;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Foreground service that links this device's Minecraft to a room on a relay node. One session runs
 * at a time; sessionId is its generation and every task rechecks it before touching state.
 * Relay packets carry a 42-byte header (magic, type at 5, peer at 6, copies at 7, body length at
 * 40) built and checked by the native core; the host is peer 2.
 */
public final class LanProxyService extends Service {
    /** RakNet offline-message magic. */
    public static final byte[] OFFLINE_MESSAGE_MAGIC = {0, (byte) 0xff, (byte) 0xff, 0, (byte) 0xfe, (byte) 0xfe, (byte) 0xfe,
            (byte) 0xfe, (byte) 0xfd, (byte) 0xfd, (byte) 0xfd, (byte) 0xfd, 0x12, 0x34, 0x56, 0x78};
    /** Delay of the i-th copy of a frame; a NACK waits for the last expected copy. */
    public static final long[] RETRANSMIT_DELAYS_MS = {0, 15, 35, 60, 90};
    /**
     * The largest chunk in one relay frame. A frame body is 10 header bytes plus at most this many
     * bytes, so a 2500-byte datagram becomes 3 fragments of 1200, 1200 and 100 bytes.
     */
    public static final int FRAGMENT_SIZE = 1200;
    public static final int NOTIFICATION_ID = 2;
    public static final String CHANNEL_ID = "lanbox_lan";

    /**
     * Guards the session fields, sockets, scheduler and the wake, Wi-Fi and multicast locks.
     * packetLock separately guards reassembly and the frame maps.
     */
    public final Object stateLock = new Object();
    public final Object packetLock = new Object();
    /**
     * Goes up by one on each START. Tasks keep the value they were started with, and
     * isCurrentSession compares against it, so work left over from a replaced session does not
     * touch the new one.
     */
    public volatile long sessionId;
    public volatile boolean active;
    /**
     * Set to 2 at start, 5 on Wi-Fi loss and 0 by stopSession. transitionState writes it together
     * with connectionPhase, which buildOverlayText reads.
     */
    public volatile int state;
    public volatile int connectionPhase;
    public volatile boolean relayReady;
    public String role = "";
    public String roomCode = "";
    public String authToken = "";
    public String nodeId = "";
    public String statusReason = "";
    public boolean roomPublic;
    public boolean publicUpdating;
    public final AtomicBoolean registrationPending = new AtomicBoolean();
    public long copiesChangedAt;
    public long lastRebindAt;
    public long lastRelayAt;
    public long relayRegisteredAt;
    public long degradedSince;

    public String relayHost;
    /**
     * The default used until applySession reads relayPort from the ticket, which falls back to the
     * same 31100.
     */
    public int relayPort = 31100;
    public String relayCredential = "";
    /**
     * Null when the ticket has no roomKey. It is passed to the native core both to write relay
     * headers and to open relay packets.
     */
    public byte[] roomKey;
    public volatile InetAddress relayAddress;
    public volatile Network relayNetwork;
    public volatile Inet4Address lastIpv4;
    public volatile Inet4Address localIpv4;
    public volatile DatagramSocket tunnelSocket;
    public volatile DatagramSocket localSocket;
    public volatile DatagramSocket lanSocket;
    /**
     * Host side: one socket for each key of the form peer << 32 | local port. deliverToHost
     * creates the socket on first use, and each socket gets its own HostReceiveLoop.
     */
    public final ConcurrentHashMap<Long, DatagramSocket> hostSockets = new ConcurrentHashMap<>();
    public Handler mainHandler;
    public final ExecutorService workerPool = Executors.newCachedThreadPool();
    public final Executor auxExecutor = Executors.newSingleThreadExecutor();
    /**
     * Non-null only between startSchedulers and stopSession. Retransmit copies and signal retries
     * are scheduled on it, so shutting it down also drops the ones still pending.
     */
    public volatile ScheduledExecutorService scheduler;
    public ConnectivityManager.NetworkCallback wifiCallback;
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;
    public WifiManager.MulticastLock multicastLock;

    /**
     * Outgoing frame sequence for each peer. sendFragmented takes one number per frame, not one
     * per fragment.
     */
    public final ConcurrentHashMap<Integer, AtomicInteger> sendSequences = new ConcurrentHashMap<>();
    /**
     * Sent fragments, keyed peer << 32 | sequence, kept so that a NACKed frame can be replayed.
     */
    public final ConcurrentHashMap<Long, TimedByteBlocks> frameBatches = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Long, TimedByteBuffer> fragmentBuffers = new ConcurrentHashMap<>();
    /**
     * Sequences skipped on arrival, keyed source << 32 | sequence, with the time each gap was
     * seen.
     */
    public final ConcurrentHashMap<Long, DelayedValue> pendingRecoveries = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Long, Long> completedFrames = new ConcurrentHashMap<>();
    /**
     * Content hashes of signalling frames. A joiner's own LAN broadcasts use 255 in the high half,
     * and incoming signals use the source peer.
     */
    public final ConcurrentHashMap<Long, Long> recentFrames = new ConcurrentHashMap<>();
    /**
     * The highest sequence seen from each source. A value of 0 means no frame has arrived yet,
     * which routeInboundPacket treats as having no gap.
     */
    public final ConcurrentHashMap<Integer, AtomicInteger> lastSequence = new ConcurrentHashMap<>();
    public final Set<Long> nackedKeys = ConcurrentHashMap.newKeySet();
    /**
     * Grows by the sequence advance each time a new highest frame arrives, or by 1 for a source's
     * first frame.
     */
    public final AtomicLong expectedFrames = new AtomicLong();
    public int downlinkLossHundredths;
    /**
     * sendFragmented uses the larger of requestedCopies and relayCopies, clamped to 1..5, as the
     * copy count in each frame header. The heartbeat sends requestedCopies to the relay.
     */
    public volatile int requestedCopies = 1;
    public volatile int relayCopies = 1;
    /**
     * -1 means no measurement. broadcastStatus also reports -1 while the session is not running.
     */
    public volatile int latencyMs = -1;
    public volatile int peerCount;
    public volatile boolean hostPresent;
    public long rxWindowStart;
    public long lastRxAt;
    public long rxMaxGapMs;
    public long rxWindowBytes;
    public int rxWindowPackets;
    public boolean gameSeen;
    public long serverGuid;

    public volatile InetSocketAddress localEndpoint;
    public volatile InetSocketAddress fallbackEndpoint;
    public volatile InetSocketAddress defaultEndpoint;
    /**
     * Joiner side: where a packet carrying a given transaction id is sent back to. deliverToJoiner
     * looks it up before falling back to defaultEndpoint and then fallbackEndpoint.
     */
    public final Map<String, InetSocketAddress> stunEndpoints = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, InetSocketAddress> peerHostEndpoints = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, InetSocketAddress> peerEndpoints = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, InetSocketAddress> candidateEndpoints = new ConcurrentHashMap<>();
    /**
     * The last log time for each event name, used by logThrottled.
     */
    public final ConcurrentHashMap<String, Long> loggedAt = new ConcurrentHashMap<>();
    public StatsOverlay statsOverlay;

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
        // Low importance keeps the ongoing notification silent. The channel must exist before
        // startForeground posts to CHANNEL_ID.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) manager.createNotificationChannel(channel);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if ("com.gardatia.lanbox.LAN_PROXY_START".equals(action)) {
            // startForegroundService requires startForeground promptly, on every START path.
            startForeground(NOTIFICATION_ID, buildNotification());
            // The previous session is stopped first, so its sockets on ports 19132 and 7551 are
            // closed before the new session binds them again.
            if (isActive()) stopSession("restart", sessionId);
            RoomRequest request = new RoomRequest(extra(intent, "lan_role"), extra(intent, "lan_room_code"),
                    extra(intent, "lan_auth_token"), extra(intent, "lan_node_id"));
            long generation;
            // The new generation, active and the copied request are all set under one lock, so a
            // task of the old session that checks isRunning sees either the old state or the new
            // one, never a mix.
            synchronized (stateLock) {
                generation = sessionId + 1;
                sessionId = generation;
                active = true;
                role = request.role;
                roomCode = request.roomCode;
                authToken = request.authToken;
                nodeId = request.nodeId;
                statusReason = "";
                roomPublic = false;
                publicUpdating = false;
                relayReady = false;
                degradedSince = 0L;
                copiesChangedAt = SystemClock.elapsedRealtime();
                // A fresh random id for each session. answerUnconnectedPing sends it both in the
                // pong and in its status text.
                serverGuid = new Random().nextLong();
                transitionState(2, generation, "start");
            }
            // Active with no scheduler yet, so listeners receive lan_starting=true.
            broadcastStatus();
            workerPool.execute(new ServiceTask(this, generation, request, 0));
            return START_NOT_STICKY;
        }
        if ("com.gardatia.lanbox.LAN_PROXY_STOP".equals(action)) {
            // An active session is stopped by LanProxyTask kind 12 on a worker thread, not on the
            // main thread. With no active session the service simply stops.
            if (isActive()) workerPool.execute(new LanProxyTask(this, sessionId, 12));
            else stopSelf();
            return START_NOT_STICKY;
        }
        if ("com.gardatia.lanbox.LAN_PROXY_SET_PUBLIC".equals(action)) {
            boolean requested = intent.getBooleanExtra("lan_public", false);
            LobbyUpdateTask update = null;
            synchronized (stateLock) {
                // Only a host with an active session and a six-digit room code can change
                // visibility. For anything else the request is ignored and no broadcast is sent.
                if (isActive() && "host".equals(role) && roomCode.matches("[0-9]{6}")) {
                    publicUpdating = true;
                    // The token, room code and session are captured under the lock.
                    // applyRoomUpdate later rejects the result if the session or the room code has
                    // changed since.
                    update = new LobbyUpdateTask(this, authToken, roomCode, requested, sessionId);
                }
            }
            if (update != null) {
                broadcastStatus();
                workerPool.execute(update);
            }
            return START_NOT_STICKY;
        }
        // QUERY: report, and go away when idle.
        broadcastStatus();
        // stopSelfResult stops the service only if startId is the latest start. A START that
        // arrived after this query keeps the service running.
        if (!isActive()) stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    /**
     * Extras that are missing become empty strings, so the RoomRequest fields are never null.
     */
    private static String extra(Intent intent, String name) {
        String value = intent.getStringExtra(name);
        return value == null ? "" : value;
    }

    private Notification buildNotification() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.lan_connection_started))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
    }

    @Override
    public void onDestroy() {
        // Stops the session before the worker threads are interrupted, so sockets are closed and
        // locks released while the service still exists.
        if (isActive()) stopSession("destroyed", sessionId);
        workerPool.shutdownNow();
        ((ExecutorService) auxExecutor).shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // ---- session state ----

    public boolean isCurrentSession(long generation) {
        return generation == sessionId;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isRunning(long generation) {
        return isCurrentSession(generation) && isActive();
    }

    /**
     * Relaying also needs a completed registration (relayReady), a tunnel socket and a resolved
     * relay address. sendFragmented drops frames when any of these is missing.
     */
    public boolean canRelay(long generation) {
        return isRunning(generation) && relayReady && tunnelSocket != null && relayAddress != null;
    }

    /** Called under stateLock. States 4, 5 and 6 mark the link degraded, which pins endpoints for 3 s. */
    public void transitionState(int newState, long generation, String reason) {
        // Does nothing for a stale generation. degradedSince is refreshed on each call with a
        // state of 4 or higher, even when the state does not change, so repeated degraded reports
        // keep renewing it.
        if (!isCurrentSession(generation)) return;
        if (newState >= 4) degradedSince = SystemClock.elapsedRealtime();
        if (state == newState) return;
        state = newState;
        connectionPhase = newState;
        Log.i("LanProxyService", buildEventLog("state", generation) + " reason=" + reason);
    }

    /** Records why the session ends; true only if that session is still the running one. */
    public boolean setRelayError(String reason, long generation) {
        // statusReason is only set for the running session, so a late error from an old session
        // cannot overwrite the reason of the current one.
        synchronized (stateLock) {
            if (!isRunning(generation)) return false;
            statusReason = reason;
            return true;
        }
    }

    public void stopSession(String reason, long generation) {
        ScheduledExecutorService schedules;
        DatagramSocket tunnel;
        DatagramSocket local;
        DatagramSocket lan;
        synchronized (stateLock) {
            // Fields are read and cleared under the lock, but the scheduler and the sockets are
            // shut down after it is released. Closing a socket wakes threads blocked in receive,
            // and those threads may need stateLock.
            if (!isRunning(generation)) return;
            active = false;
            relayReady = false;
            state = 0;
            connectionPhase = 0;
            schedules = scheduler;
            scheduler = null;
            tunnel = tunnelSocket;
            tunnelSocket = null;
            local = localSocket;
            lan = lanSocket;
            relayNetwork = null;
            roomCode = "";
            authToken = "";
            publicUpdating = false;
        }
        if (schedules != null) schedules.shutdownNow();
        for (DatagramSocket socket : new DatagramSocket[] {tunnel, local, lan}) if (socket != null) socket.close();
        for (DatagramSocket socket : hostSockets.values()) socket.close();
        hostSockets.clear();
        releaseLocks();
        unregisterWifiCallback();
        // LanProxyTask kind 10 runs on the main thread with the stopped generation.
        mainHandler.post(new LanProxyTask(this, generation, 10));
        NativeNetherNetCore.reset();
        // The frame maps are cleared under packetLock, so a routeInboundPacket call already in
        // progress does not reassemble into a map that is half cleared.
        synchronized (packetLock) {
            sendSequences.clear();
            frameBatches.clear();
            fragmentBuffers.clear();
            pendingRecoveries.clear();
            completedFrames.clear();
            recentFrames.clear();
            lastSequence.clear();
            nackedKeys.clear();
        }
        resetPeerEndpoints();
        latencyMs = -1;
        peerCount = 0;
        hostPresent = false;
        Log.i("LanProxyService", buildEventLog("session_stopped", generation) + " reason=" + reason);
        // Sent after the cleanup, so listeners receive lan_active=false with the peer count and
        // latency already reset.
        broadcastStatus();
    }

    /**
     * Fails for a stale session without creating any lock. The partial wake lock keeps the CPU
     * running with the screen off, and the low-latency Wi-Fi lock keeps the radio from power
     * saving.
     */
    public boolean acquireLocks(long generation) {
        synchronized (stateLock) {
            if (!isRunning(generation)) return false;
            PowerManager power = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LANBox:LanLink");
            wakeLock.acquire();
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL_LOW_LATENCY, "LANBox:LanLink");
            wifiLock.acquire();
            // LAN discovery is broadcast, which Wi-Fi drivers filter without this lock.
            multicastLock = wifi.createMulticastLock("LANBox:LanLink");
            multicastLock.acquire();
            return true;
        }
    }

    private void releaseLocks() {
        synchronized (stateLock) {
            // The isHeld checks let this run when the locks were never acquired or were already
            // released, for example on a second stopSession.
            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
            if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
            if (multicastLock != null && multicastLock.isHeld()) multicastLock.release();
            wakeLock = null;
            wifiLock = null;
            multicastLock = null;
        }
    }

    public void registerWifiCallback() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Only one callback is registered. Until unregisterWifiCallback clears the field, further
        // calls do nothing.
        if (wifiCallback != null) return;
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onLost(Network network) {
                onWifiLost(network);
            }
        };
        // The request matches only Wi-Fi networks, so onLost is called for losing Wi-Fi and not
        // for other transports.
        manager.registerNetworkCallback(new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), callback);
        wifiCallback = callback;
    }

    /**
     * Only the loss of the network bound to the relay counts. The session stays active in state 5,
     * with the tunnel closed and the addresses cleared, instead of being stopped.
     */
    public void onWifiLost(Network lostNetwork) {
        synchronized (stateLock) {
            // Only react if the lost network is the one currently in use.
            if (!isActive() || !lostNetwork.equals(relayNetwork)) {
                // Returning inside the lock skips the peer reset, socket close and broadcast
                // below as well.
                return;
            }
            relayNetwork = null;
            lastIpv4 = null;
            localIpv4 = null;
            relayReady = false;
            transitionState(5, sessionId, "wifi-lost");
        }
        // These run after stateLock is released, so none of them execute while the lock is
        // held.
        resetPeerEndpoints();
        closeTunnelSocket();
        broadcastStatus();
    }

    /**
     * The field is cleared before unregistering, so a second call finds null and does nothing.
     */
    private void unregisterWifiCallback() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        ConnectivityManager.NetworkCallback callback = wifiCallback;
        wifiCallback = null;
        if (callback != null) manager.unregisterNetworkCallback(callback);
    }

    /**
     * Returns the first non-loopback IPv4 address in link order. It returns null for null
     * properties or a link with only IPv6 addresses.
     */
    public static Inet4Address findIpv4Address(LinkProperties properties) {
        if (properties == null) return null;
        for (LinkAddress linkAddress : properties.getLinkAddresses()) {
            InetAddress address = linkAddress.getAddress();
            if (address instanceof Inet4Address && !address.isLoopbackAddress()) return (Inet4Address) address;
        }
        return null;
    }

    // ---- sockets ----

    /** Joiner: local RakNet listener for Minecraft's LAN pings and game traffic. */
    public boolean openBedrockListener(long generation) throws IOException {
        DatagramSocket socket = openListener(19132);
        // The port is bound outside the lock, then closed and discarded if the session changed or
        // stopped in the meantime.
        synchronized (stateLock) {
            if (!isRunning(generation)) {
                socket.close();
                return false;
            }
            localSocket = socket;
            return true;
        }
    }

    /** Joiner: local NetherNet listener (LAN discovery and signalling). */
    public boolean openLanListener(long generation) throws IOException {
        DatagramSocket socket = openListener(7551);
        synchronized (stateLock) {
            if (!isRunning(generation)) {
                socket.close();
                return false;
            }
            lanSocket = socket;
            return true;
        }
    }

    /**
     * The socket is created unbound, because reuse-address only takes effect if it is set before
     * bind. The one-second timeout makes receive loops wake up regularly and recheck the session.
     */
    private static DatagramSocket openListener(int port) throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        try {
            // Minecraft on the same device may hold the same port.
            socket.setReuseAddress(true);
            socket.setBroadcast(true);
            socket.bind(new InetSocketAddress(port));
            socket.setSoTimeout(1000);
            return socket;
        } catch (IOException error) {
            socket.close();
            throw error;
        }
    }

    /**
     * The socket is tied to the given network, so relay traffic stays on Wi-Fi even when another
     * network is the default. On failure the socket is closed before the error is thrown again.
     */
    public static DatagramSocket createBoundSocket(Network network) throws IOException {
        DatagramSocket socket = new DatagramSocket();
        try {
            network.bindSocket(socket);
            socket.setSoTimeout(1000);
            return socket;
        } catch (IOException error) {
            socket.close();
            throw error;
        }
    }

    public DatagramSocket getTunnelSocket() {
        return tunnelSocket;
    }

    /**
     * The new socket is installed only if the session is still running and still in expectedState.
     * Otherwise it is closed. The replaced socket is closed after the lock is released.
     */
    public boolean swapTunnelSocket(long generation, int expectedState, DatagramSocket socket) {
        DatagramSocket previous;
        synchronized (stateLock) {
            if (!isRunning(generation) || state != expectedState) {
                socket.close();
                return false;
            }
            previous = tunnelSocket;
            tunnelSocket = socket;
        }
        if (previous != null) previous.close();
        return true;
    }

    public void closeTunnelSocket() {
        DatagramSocket socket;
        synchronized (stateLock) {
            socket = tunnelSocket;
            tunnelSocket = null;
        }
        if (socket != null) socket.close();
    }

    public boolean setRelayAddress(long generation, InetAddress address) {
        synchronized (stateLock) {
            if (!isRunning(generation)) return false;
            relayAddress = address;
            return true;
        }
    }

    /**
     * Runs without stateLock. Each map is concurrent, but together they can briefly be seen in a
     * half-cleared state.
     */
    public void resetPeerEndpoints() {
        localEndpoint = null;
        fallbackEndpoint = null;
        defaultEndpoint = null;
        stunEndpoints.clear();
        peerHostEndpoints.clear();
        peerEndpoints.clear();
        candidateEndpoints.clear();
    }

    // ---- room ticket ----

    /** Host: the ticket names the chosen node; join: the room code. */
    public JSONObject requestTicket(RoomRequest request) throws Exception {
        // A host asks for a ticket to the node it chose; a joiner asks for one to the room it
        // entered.
        String lanId = "host".equals(request.role) ? request.nodeId : request.roomCode;
        try {
            return AppUtils.requestLanTicket(request.authToken, AppUtils.getInstallId(this), lanId, request.role);
        } catch (Exception refused) {
            // Quota and node capacity have their own texts; the caller's generic reason must not replace them.
            long generation = sessionId;
            String reason = refused.getMessage();
            if (refused instanceof HttpStatusException
                    && ("traffic_quota_exceeded".equals(reason) || "node_capacity".equals(reason))
                    && setRelayError(reason, generation)) {
                stopSession("ticket-refused", generation);
                stopSelf();
            }
            throw refused;
        }
    }

    /**
     * Every ticket field is read before the lock is taken, so a ticket missing relayHost, roomCode
     * or ticket throws a JSONException and leaves the session fields unchanged.
     */
    public boolean applySession(long generation, JSONObject ticket) throws Exception {
        String host = ticket.getString("relayHost");
        int port = ticket.optInt("relayPort", 31100);
        String code = ticket.getString("roomCode");
        String credential = ticket.getString("ticket");
        String key = ticket.optString("roomKey", "");
        synchronized (stateLock) {
            if (!isRunning(generation)) return false;
            relayHost = host;
            relayPort = port;
            roomCode = code;
            relayCredential = credential;
            // An empty or missing roomKey gives null, and null is what the native header calls
            // receive.
            roomKey = key.isEmpty() ? null : Base64.decode(key, Base64.NO_WRAP);
            // Keeps the current nodeId when the ticket does not name one.
            nodeId = ticket.optString("nodeId", nodeId);
            roomPublic = ticket.optBoolean("public", false);
        }
        broadcastStatus();
        return true;
    }

    /**
     * A null isPublic means the update failed, and errorReason becomes the status. A success
     * clears the reason only if it was lobby_update_failed. A result for another room code is
     * dropped.
     */
    public boolean applyRoomUpdate(long generation, String code, Boolean isPublic, String errorReason) {
        synchronized (stateLock) {
            if (!isRunning(generation) || !code.equals(roomCode)) return false;
            publicUpdating = false;
            if (isPublic != null) {
                roomPublic = isPublic;
                if ("lobby_update_failed".equals(statusReason)) statusReason = "";
            } else {
                statusReason = errorReason;
            }
            return true;
        }
    }

    // ---- relay registration ----

    /** Sends the ticket credential and waits for the relay's type-3 answer; returns the peer id or -1. */
    public int awaitPeerId(long generation) throws IOException {
        // Up to 3 attempts of 2 s each, so about 6 s at most. Packets that fail to open or are not
        // type 3 are skipped. The peer id is the first body byte, at offset 42, in the range
        // 0..255.
        DatagramSocket socket = tunnelSocket;
        if (socket == null) return -1;
        byte[] data = new byte[1400];
        DatagramPacket packet = new DatagramPacket(data, data.length);
        for (int attempt = 0; attempt < 3 && isRunning(generation); attempt++) {
            sendSessionAuth(generation);
            long deadline = SystemClock.elapsedRealtime() + 2000;
            while (SystemClock.elapsedRealtime() < deadline && isRunning(generation)) {
                try {
                    packet.setLength(data.length);
                    socket.receive(packet);
                } catch (SocketTimeoutException timeout) {
                    continue;
                }
                int size = NativeNetherNetCore.openRelayPacket(packet.getLength(), data, roomKey);
                if (size >= 1 && data[5] == 3) return data[42] & 255;
            }
        }
        return -1;
    }

    public boolean markRelayRegistered(long generation) {
        synchronized (stateLock) {
            if (!isRunning(generation)) return false;
            long now = SystemClock.elapsedRealtime();
            relayReady = true;
            relayRegisteredAt = now;
            lastRelayAt = now;
            return true;
        }
    }

    public boolean startSchedulers(long generation) {
        // The pool is created before the lock and shut down at once if the session is no longer
        // running. Only a running session's scheduler is published.
        ScheduledExecutorService schedules = Executors.newScheduledThreadPool(2);
        synchronized (stateLock) {
            if (!isRunning(generation)) {
                schedules.shutdownNow();
                return false;
            }
            scheduler = schedules;
        }
        // Each entry pairs a LanProxyTask kind with its period in ms. Kind 2 runs immediately;
        // each other kind first runs after one period, so kind 3 first runs 10 s after start.
        int[][] plan = {{2, 1000}, {3, 10000}, {4, 1000}, {5, 1000}, {6, 50}, {7, 5000}, {8, 1000}};
        for (int[] entry : plan) {
            long first = entry[0] == 2 ? 0 : entry[1];
            schedules.scheduleAtFixedRate(new LanProxyTask(this, generation, entry[0]), first, entry[1],
                    TimeUnit.MILLISECONDS);
        }
        return true;
    }

    // ---- status ----

    public void broadcastStatus() {
        // setPackage keeps the status broadcast inside this app.
        Intent intent = new Intent("com.gardatia.lanbox.LAN_PROXY_STATUS");
        intent.setPackage(getPackageName());
        synchronized (stateLock) {
            // Active alone means starting; active with a scheduler means running; lan_ready also
            // needs relayReady.
            boolean running = active && scheduler != null;
            intent.putExtra("lan_active", running);
            intent.putExtra("lan_starting", active && !running);
            intent.putExtra("lan_ready", running && relayReady);
            intent.putExtra("lan_peer_count", peerCount);
            intent.putExtra("lan_host_present", hostPresent);
            intent.putExtra("lan_public", roomPublic);
            intent.putExtra("lan_public_updating", publicUpdating);
            intent.putExtra("lan_role", role);
            intent.putExtra("lan_room_code", roomCode);
            intent.putExtra("lan_reason", statusReason);
            intent.putExtra("lan_latency_ms", running ? latencyMs : -1);
            intent.putExtra("lan_node_id", nodeId);
            // Sent under the lock, so the activity gets the states in the order they were set.
            sendBroadcast(intent);
        }
    }

    public String buildEventLog(String event, long generation) {
        return "event=" + event + " session=" + generation + " role=" + role + " state=" + state;
    }

    /** At most one line per second for each event name. */
    public void logThrottled(String message) {
        // The throttle key is the first space-separated word. For buildEventLog lines that word is
        // the whole event=name token, so each event name gets its own one-second window.
        int end = message.indexOf(' ');
        String event = end < 0 ? message : message.substring(0, end);
        long now = SystemClock.elapsedRealtime();
        Long last = loggedAt.get(event);
        if (last != null && now - last < 1000) return;
        loggedAt.put(event, now);
        Log.i("LanProxyService", message);
    }

    public String buildOverlayText(int phase, int latency) {
        // For example, phase 3 with a latency of 42 gives "LANBox relay · 42 ms", and a latency of
        // -1 leaves off the latency part.
        String link = phase == 5 ? "Wi-Fi lost" : phase == 3 ? "relay" : "connecting";
        return "LANBox " + link + (latency >= 0 ? " · " + latency + " ms" : "");
    }

    public void markOnline() {
        // Logs only while gameSeen is false, then sets it.
        if (gameSeen) return;
        gameSeen = true;
        Log.i("LanProxyService", buildEventLog("minecraft_online", sessionId));
    }

    // ---- relay send paths ----

    private byte[] buildPacket(int type, int peer, int copies, byte[] body, int length) throws IOException {
        // The 42-byte header area is left empty for the native core to fill in. A false return
        // from the core becomes an IOException, so no frame without a header is sent.
        byte[] packet = new byte[42 + length];
        System.arraycopy(body, 0, packet, 42, length);
        if (!NativeNetherNetCore.writeRelayHeader(packet, length, type, peer, roomKey, copies)) {
            throw new IOException("Relay header unavailable.");
        }
        return packet;
    }

    /**
     * Drops the packet silently when there is no tunnel socket or relay address, or the session is
     * stale. This is not reported as an error.
     */
    public void sendRelay(long generation, byte[] packet) throws IOException {
        DatagramSocket socket = tunnelSocket;
        InetAddress address = relayAddress;
        if (socket == null || address == null || !isRunning(generation)) return;
        socket.send(new DatagramPacket(packet, packet.length, address, relayPort));
    }

    /** Sends now, then copies 2..n (header byte 7) after RETRANSMIT_DELAYS_MS. */
    public void sendWithRetransmits(long generation, byte[] frame) throws IOException {
        sendRelay(generation, frame);
        // The copy count is read back from header byte 7 and clamped to 1..5. With 3 copies the
        // frame goes out at 0, 15 and 35 ms.
        int copies = Math.max(1, Math.min(5, frame[7] & 255));
        ScheduledExecutorService schedules = scheduler;
        // Copy 0 was sent just above. Without a scheduler only that one is sent, and once the
        // scheduler has shut down the remaining copies are skipped.
        for (int index = 1; index < copies && schedules != null; index++) {
            try {
                schedules.schedule(new ServiceTask(this, generation, frame, 1), RETRANSMIT_DELAYS_MS[index],
                        TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException stopped) {
                return;
            }
        }
    }

    /**
     * Data frame to a peer: body = seq u32, port tag u16, fragment index, fragment count, total
     * length u16, chunk. One sequence per frame; the fragments are kept for replay on a NACK.
     */
    public void sendFragmented(long generation, int peer, int port, byte[] data, int length) throws IOException {
        if (!canRelay(generation)) return;
        // The count rounds up and is at least 1. An empty datagram still sends one fragment with a
        // 10-byte body, and 1200 bytes make exactly one fragment.
        int count = Math.max(1, (length + FRAGMENT_SIZE - 1) / FRAGMENT_SIZE);
        int sequence = sendSequences.computeIfAbsent(peer, new AtomicCounterFactory()).incrementAndGet();
        // The copy count is fixed per frame, so all of its fragments carry the same value in
        // header byte 7.
        int copies = Math.max(1, Math.min(5, Math.max(requestedCopies, relayCopies)));
        TimedByteBlocks batch = new TimedByteBlocks(count);
        for (int index = 0; index < count; index++) {
            int offset = index * FRAGMENT_SIZE;
            int chunk = Math.min(FRAGMENT_SIZE, length - offset);
            byte[] body = new byte[10 + chunk];
            // The body layout matches what routeInboundPacket reads after the 42-byte header:
            // sequence at 42, port at 46, index at 48, count at 49, total length at 50 and chunk
            // from 52.
            writeIntBigEndian(body, 0, sequence);
            body[4] = (byte) (port >> 8);
            body[5] = (byte) port;
            body[6] = (byte) index;
            body[7] = (byte) count;
            body[8] = (byte) (length >> 8);
            body[9] = (byte) length;
            System.arraycopy(data, offset, body, 10, chunk);
            batch.blocks[index] = buildPacket(1, peer, copies, body, body.length);
        }
        // Stored before sending, so a NACK that comes back quickly can already find the batch.
        frameBatches.put((long) peer << 32 | sequence & 4294967295L, batch);
        for (byte[] frame : batch.blocks) sendWithRetransmits(generation, frame);
    }

    /** NetherNet packets: sent now and resent twice, the receiver drops the repeats by content. */
    public void sendSignal(long generation, int peer, byte[] data, int length) throws IOException {
        // The data is copied to its exact length, so the content hash matches the one
        // deliverToJoiner recorded for the same bytes.
        byte[] copy = Arrays.copyOf(data, length);
        // A joiner's own broadcast of a delivered signal comes back on its LAN socket: not a send.
        if (recentFrames.remove(255L << 32 | Arrays.hashCode(copy) & 4294967295L) != null) return;
        sendFragmented(generation, peer, 7551, copy, length);
        ScheduledExecutorService schedules = scheduler;
        if (schedules == null) return;
        try {
            // The retries at 150 and 400 ms are scheduled as SignalRetryTask. Because the receiver
            // drops repeats by content hash, only one copy reaches the game.
            schedules.schedule(new SignalRetryTask(this, generation, peer, copy), 150, TimeUnit.MILLISECONDS);
            schedules.schedule(new SignalRetryTask(this, generation, peer, copy), 400, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException stopped) {
            // Session ended.
        }
    }

    /** Packet for the relay itself (peer byte 0). */
    public void sendControlPacket(long generation, int type, byte[] body, int length) throws IOException {
        // Control packets always have peer 0 and a single copy, with no retransmits.
        sendRelay(generation, buildPacket(type, 0, 1, body, length));
    }

    /** Ping: sender time (echoed in the pong) and the copies this side asks for. */
    public void sendHeartbeat(long generation) {
        byte[] body = new byte[9];
        long now = SystemClock.elapsedRealtime();
        // Writes elapsedRealtime as 8 big-endian bytes, so byte 0 holds bits 56..63. Byte 8 holds
        // requestedCopies, which must fit in one byte.
        for (int index = 0; index < 8; index++) body[index] = (byte) (now >>> (56 - 8 * index));
        body[8] = (byte) requestedCopies;
        try {
            sendControlPacket(generation, 7, body, body.length);
        } catch (IOException error) {
            logThrottled(buildEventLog("heartbeat_failed", generation) + " error=" + error);
        }
    }

    public void sendSessionAuth(long generation) throws IOException {
        // The credential from the ticket, sent as UTF-8 in a type-2 control packet.
        byte[] credential = relayCredential.getBytes(StandardCharsets.UTF_8);
        sendControlPacket(generation, 2, credential, credential.length);
    }

    // ---- inbound ----

    /** A type-1 packet from the relay: dedupe, track gaps for NACKs, reassemble, deliver. */
    public void routeInboundPacket(int size, long generation, byte[] data) {
        // Fixed offsets: source peer at 6 in the header, then sequence, port, index, count and
        // total length at 42..51 in the body.
        int source = data[6] & 255;
        int sequence = readIntBigEndian(42, data);
        int port = readUnsignedShortBE(46, data);
        int index = data[48] & 255;
        int count = data[49] & 255;
        int total = readUnsignedShortBE(50, data);
        // A count of 0 or an index outside the count marks a malformed frame, which is dropped
        // before any state changes.
        if (count < 1 || index >= count) return;
        long key = (long) source << 32 | sequence & 4294967295L;
        long now = SystemClock.elapsedRealtime();
        byte[] frame;
        synchronized (packetLock) {
            // Copies of a frame that has already been delivered are dropped here, so retransmits
            // do not deliver it twice.
            if (completedFrames.containsKey(key)) return;
            AtomicInteger last = lastSequence.computeIfAbsent(source, new AtomicCounterFactory());
            int previous = last.get();
            // For example, with a previous sequence of 10 and an arrival of 14, sequences 11, 12
            // and 13 are recorded and expectedFrames grows by 4. With a previous of 10 and an
            // arrival of 100, only 11..74 are recorded. A first frame records no gap.
            if (sequence > previous) {
                // Skipped sequences (at most 64 past the last one, none before the first) wait in
                // pendingRecoveries until they arrive or are 1200 ms old; kind 6 NACKs them meanwhile.
                for (int missing = previous + 1; previous != 0 && missing < sequence && missing - previous <= 64; missing++) {
                    pendingRecoveries.putIfAbsent((long) source << 32 | missing & 4294967295L, new DelayedValue(missing, now));
                }
                expectedFrames.addAndGet(previous == 0 ? 1 : sequence - previous);
                last.set(sequence);
            } else {
                // A frame at or below the highest sequence is a late one, so it clears its own
                // recovery entry.
                pendingRecoveries.remove(key);
            }
            TimedByteBuffer buffer = fragmentBuffers.computeIfAbsent(key, new IntPairFactory(count, total));
            // A fragment whose count differs from the buffer's is dropped, so mixed counts cannot
            // overflow the block array.
            if (buffer.blocks.length != count) return;
            // A repeated fragment is kept once and counted once, so receivedCount reaches count
            // only with all distinct indexes.
            if (buffer.blocks[index] == null) {
                // size counts the bytes after the 42-byte header, so the chunk runs from byte 52
                // up to 42 + size.
                buffer.blocks[index] = Arrays.copyOfRange(data, 52, 42 + size);
                buffer.receivedCount++;
            }
            if (buffer.receivedCount < count) return;
            fragmentBuffers.remove(key);
            completedFrames.put(key, now);
            // The frame is exactly totalLength bytes long. Blocks are copied in index order, and
            // any extra bytes beyond the total are cut off.
            frame = new byte[buffer.totalLength];
            int offset = 0;
            for (byte[] block : buffer.blocks) {
                int length = Math.min(block.length, frame.length - offset);
                System.arraycopy(block, 0, frame, offset, length);
                offset += length;
            }
            // Signal retries arrive under new sequences, so for port 7551 the content hash from
            // this source also drops repeats that completedFrames cannot catch.
            if (port == 7551 && recentFrames.putIfAbsent((long) source << 32 | Arrays.hashCode(frame) & 4294967295L, now) != null) {
                return;
            }
        }
        // Delivery runs after packetLock is released, so socket sends do not hold up other
        // incoming frames. A send failure is only logged, with throttling.
        try {
            if ("join".equals(role)) deliverToJoiner(port, frame);
            else deliverToHost(generation, source, port, frame);
        } catch (Exception error) {
            logThrottled(buildEventLog("deliver_failed", generation) + " port=" + port + " error=" + error);
        }
    }

    private void deliverToJoiner(int port, byte[] frame) throws IOException {
        // Game traffic goes back to the local endpoint that last talked to the listener. It is
        // dropped if there is none yet.
        if (port == 19132) {
            DatagramSocket socket = localSocket;
            InetSocketAddress target = localEndpoint;
            if (socket != null && target != null) socket.send(new DatagramPacket(frame, frame.length, target));
            return;
        }
        DatagramSocket socket = lanSocket;
        if (socket == null) return;
        // Signalling is broadcast to port 7551 on the LAN. Its hash is recorded so that sendSignal
        // recognises the broadcast when it comes back on the same socket.
        if (port == 7551) {
            Inet4Address own = localIpv4;
            Inet4Address host = lastIpv4;
            byte[] out = own == null ? frame : AppUtils.relayPacket(frame,
                    new InetSocketAddress(own, socket.getLocalPort()), host == null ? null : host.getHostAddress());
            recentFrames.put(255L << 32 | Arrays.hashCode(out) & 4294967295L, SystemClock.elapsedRealtime());
            socket.send(new DatagramPacket(out, out.length, InetAddress.getByName("255.255.255.255"), 7551));
            return;
        }
        // Other ports are routed by the transaction id found by the native classifier. Without a
        // match they go to defaultEndpoint, and then to fallbackEndpoint.
        ResponseStatus classification = classifyPacket(frame.length, frame);
        InetSocketAddress target = classification.transactionId != null ? stunEndpoints.get(classification.transactionId) : null;
        if (target == null) target = defaultEndpoint;
        if (target == null) target = fallbackEndpoint;
        if (target != null) socket.send(new DatagramPacket(frame, frame.length, target));
    }

    private void deliverToHost(long generation, int peer, int port, byte[] frame) throws IOException {
        Inet4Address game = localIpv4;
        // Without a local IPv4 address there is nowhere to forward to, so the frame is dropped.
        if (game == null) return;
        // Ports other than 19132 share the 7551 socket of that peer.
        int localPort = port == 19132 ? 19132 : 7551;
        long key = (long) peer << 32 | localPort;
        DatagramSocket socket = hostSockets.get(key);
        if (socket == null) {
            DatagramSocket created = new DatagramSocket();
            created.setSoTimeout(1000);
            // When two threads race, putIfAbsent keeps one socket. The loser closes its own
            // socket, and only the winner starts a receive loop.
            socket = hostSockets.putIfAbsent(key, created);
            if (socket == null) {
                socket = created;
                workerPool.execute(new HostReceiveLoop(this, generation, peer, localPort, key, created));
            } else {
                created.close();
            }
        }
        if (port == 19132) {
            socket.send(new DatagramPacket(frame, frame.length, game, 19132));
            return;
        }
        if (port == 7551) {
            Inet4Address host = lastIpv4;
            byte[] out = AppUtils.relayPacket(frame, new InetSocketAddress(game, socket.getLocalPort()),
                    host == null ? null : host.getHostAddress());
            socket.send(new DatagramPacket(out, out.length, game, 7551));
            return;
        }
        // The lookup order is the transaction candidate for this peer, then the peer's endpoint,
        // then the peer's host endpoint. With none found, the frame is dropped.
        ResponseStatus classification = classifyPacket(frame.length, frame);
        InetSocketAddress target = classification.transactionId != null
                ? candidateEndpoints.get(peer + ":" + classification.transactionId) : null;
        if (target == null) target = peerEndpoints.get(peer);
        if (target == null) target = peerHostEndpoints.get(peer);
        if (target != null) socket.send(new DatagramPacket(frame, frame.length, target));
    }

    public ResponseStatus classifyPacket(int length, byte[] data) {
        return NativeNetherNetCore.classify(length, data);
    }

    /** RakNet unconnected pong naming the room, so the joiner's Minecraft lists it as a LAN game. */
    public void answerUnconnectedPing(long generation) throws IOException {
        // The player count shown is at least 1, even before peerCount is updated.
        String motd = "MCPE;LANBox " + roomCode + ";0;0;" + Math.max(1, peerCount) + ";16;"
                + Long.toUnsignedString(serverGuid) + ";LANBox;Survival;1;19132;19133;";
        byte[] text = motd.getBytes(StandardCharsets.UTF_8);
        // 35 bytes = 1 id byte + 8 time + 8 guid + 16 magic + 2 length. The status text follows.
        ByteBuffer pong = ByteBuffer.allocate(35 + text.length);
        pong.put((byte) 0x1c).putLong(SystemClock.elapsedRealtime()).putLong(serverGuid).put(OFFLINE_MESSAGE_MAGIC)
                .putShort((short) text.length).put(text);
        localSocket.send(new DatagramPacket(pong.array(), pong.capacity(), localEndpoint));
    }

    // ---- NetherNet LAN discovery packets (HMAC-SHA256 tag + AES-256-ECB body) ----

    private static SecretKeySpec discoveryKey;

    /**
     * Built once and cached: SHA-256 of a fixed 64-bit id in little-endian order, used as both the
     * AES key and the HMAC key. synchronized makes concurrent first calls share one instance.
     */
    private static synchronized SecretKeySpec discoveryKey() throws Exception {
        if (discoveryKey == null) {
            byte[] id = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(0xdeadbeefL).array();
            discoveryKey = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(id), "AES");
        }
        return discoveryKey;
    }

    /** The opened body of a NetherNet discovery packet, or null if the packet is not one. */
    public static byte[] openPacket(int length, byte[] data) {
        // A 32-byte tag followed by ciphertext in whole 16-byte blocks, at least one block. A
        // 48-byte packet passes, while a 47-byte or 60-byte one returns null at once.
        if (length < 48 || (length - 32) % 16 != 0) return null;
        try {
            SecretKeySpec key = discoveryKey();
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] opened = cipher.doFinal(data, 32, length - 32);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getEncoded(), "HmacSHA256"));
            // The HMAC is computed over the decrypted body and compared with the 32-byte tag at
            // the front. A mismatch returns null.
            return MessageDigest.isEqual(mac.doFinal(opened), Arrays.copyOf(data, 32)) ? opened : null;
        } catch (Exception notDiscovery) {
            // Bad padding or any crypto failure also means the packet is not a discovery packet.
            return null;
        }
    }

    /**
     * Skips the foundation, component, transport and priority fields, then captures the dotted
     * IPv4 address and the port in front of "typ".
     */
    private static final Pattern CANDIDATE = Pattern.compile(
            "candidate:\\S+ \\d+ \\S+ \\d+ (\\d{1,3}(?:\\.\\d{1,3}){3}) (\\d{1,5}) typ");

    /** The IPv4 ICE candidate in an opened signal, or null. */
    public InetSocketAddress parseCandidateEndpoint(byte[] opened) {
        // ISO-8859-1 maps each byte to one char, so binary bytes in the signal cannot break
        // decoding before the match.
        Matcher matcher = CANDIDATE.matcher(new String(opened, StandardCharsets.ISO_8859_1));
        if (!matcher.find()) return null;
        int port = Integer.parseInt(matcher.group(2));
        // A port above 65535 gives null instead of making InetSocketAddress throw.
        return port > 65535 ? null : new InetSocketAddress(matcher.group(1), port);
    }

    // ---- byte helpers ----

    public static int readUnsignedShortBE(int offset, byte[] data) {
        // For example, the bytes 0x1D 0x7F give 7551 and 0x4A 0xBC give 19132.
        return (data[offset] & 255) << 8 | data[offset + 1] & 255;
    }

    public static int readIntBigEndian(int offset, byte[] data) {
        return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8
                | data[offset + 3] & 255;
    }

    /**
     * Writes the most significant byte first. readIntBigEndian reads back the same value, negative
     * values included.
     */
    public static void writeIntBigEndian(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >>> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
    }
}
