/*
 * Runs one tunnel in the native core as a foreground service, driven by start, stop and query
 * intents. A start passes the config to FrpcBridge, holds a partial wake lock and begins a
 * once-a-second poll on the main looper. Each poll reads the core's log and running state,
 * broadcasts status within the app and refreshes the ongoing notification. While the core runs, a
 * TCP connect to the stored server endpoint on a background thread measures latency, and its
 * result is posted back to the main looper. Stopping the tunnel, or the poll finding the core
 * stopped, releases the wake lock and ends the service.
 */
package com.gardatia.lanbox;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TunnelService extends Service {
    private static final String TAG = "TunnelService";
    public static final String ACTION_START = "com.gardatia.lanbox.START";
    public static final String ACTION_STOP = "com.gardatia.lanbox.STOP";
    public static final String ACTION_QUERY = "com.gardatia.lanbox.QUERY";
    public static final String ACTION_STATUS_UPDATE = "com.gardatia.lanbox.STATUS_UPDATE";
    public static final String EXTRA_CONFIG = "config";
    public static final String EXTRA_TUNNEL_ID = "tunnel_id";
    public static final String EXTRA_SERVER_HOST = "server_host";
    public static final String EXTRA_SERVER_PORT = "server_port";
    public static final String EXTRA_RUNNING = "running";
    public static final String EXTRA_LATENCY_MS = "latency_ms";

    private static final String CHANNEL_ID = "lanbox_channel";
    private static final int NOTIFICATION_ID = 1;

    private FrpcBridge frpc;
    private Handler handler;
    /**
     * Single background thread for latency connects, kept off the main looper and shut down in
     * onDestroy.
     */
    private final ExecutorService networkExecutor = Executors.newSingleThreadExecutor();
    private PowerManager.WakeLock wakeLock;
    private String activeTunnelId;
    private String serverHost;
    private int serverPort;
    /**
     * Last measured connect time in ms; -1 means unknown or failed, and notifications then leave
     * out the latency.
     */
    private int latencyMs = -1;
    private boolean polling;
    /**
     * Bumped by each startPolling; a poll runnable whose captured generation no longer matches
     * exits, so only the newest loop keeps ticking.
     */
    private int pollGeneration;
    private boolean latencyCheckRunning;
    /**
     * Grace ticks left after a start during which a core that is not yet running is still reported
     * as running.
     */
    private int startupChecksRemaining;
    /**
     * Text last passed to updateNotification, used to skip reposting an unchanged notification.
     */
    private String lastNotificationText;

    @Override
    public void onCreate() {
        super.onCreate();
        frpc = new FrpcBridge();
        handler = new Handler(Looper.getMainLooper());
        createNotificationChannel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent; the action is then null, no branch matches
        // and the method just returns START_STICKY.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_START.equals(action)) {
            // Entered before the config is checked, so the service is in the foreground even on
            // paths that fail; each of those paths calls stopForeground.
            startForeground(NOTIFICATION_ID, buildNotification(localizedString(R.string.notification_starting)));
        }

        if (ACTION_QUERY.equals(action)) {
            boolean running = frpc.nativeIsRunning();
            // Registering the channel id again updates its name and description, so a changed
            // language setting reaches the channel.
            createNotificationChannel();
            if (running) {
                updateNotification(latencyMs >= 0
                    ? localizedString(R.string.notification_running_latency, latencyMs)
                    : localizedString(R.string.notification_running));
            }
            broadcastStatus(running);
            if (!running) {
                // stopSelfResult stops only if startId is the latest start request, so a newer
                // start that arrived meanwhile keeps the service alive.
                stopSelfResult(startId);
            }
            return START_NOT_STICKY;
        }

        if (ACTION_STOP.equals(action)) {
            String tunnelId = intent.getStringExtra(EXTRA_TUNNEL_ID);
            // A null id stops whatever is running; a stop carrying a different tunnel's id is
            // ignored so it cannot end the current tunnel.
            if (tunnelId == null || tunnelId.equals(activeTunnelId)) {
                stopTunnel();
                stopForeground(true);
                stopSelf();
            }
            return START_NOT_STICKY;
        }

        if (ACTION_START.equals(action)) {
            String config = intent.getStringExtra(EXTRA_CONFIG);
            if (config == null || config.trim().isEmpty()) {
                Log.e(TAG, "Tunnel config is empty");
                broadcastStatus(false);
                stopForeground(true);
                stopSelfResult(startId);
                return START_NOT_STICKY;
            }
            activeTunnelId = intent.getStringExtra(EXTRA_TUNNEL_ID);
            serverHost = intent.getStringExtra(EXTRA_SERVER_HOST);
            serverPort = intent.getIntExtra(EXTRA_SERVER_PORT, 0);
            // Reset so a latency measured for an earlier tunnel is not shown for this one.
            latencyMs = -1;
            Log.i(TAG, "Starting tunnel id=" + safeId(activeTunnelId) + " endpoint=" + serverHost + ":" + serverPort);
            acquireWakeLock();
            int code = frpc.nativeStart(config);
            // Any nonzero return counts as failure and its code is shown in the notification text.
            if (code != 0) {
                Log.e(TAG, "Tunnel core failed with code " + code);
                broadcastStatus(false);
                updateNotification(localizedString(R.string.notification_failed, code));
                releaseWakeLock();
                stopForeground(true);
                stopSelfResult(startId);
                return START_NOT_STICKY;
            }
            broadcastStatus(true);
            startPolling();
        }

        // Reached after a successful start and for an unknown or null action.
        return START_STICKY;
    }

    /**
     * Runs on the main looper once a second until polling is cleared, a newer loop replaces it or
     * the core reports stopped.
     */
    private void startPolling() {
        polling = true;
        startupChecksRemaining = 10;
        // Captured per loop and compared with the field on every tick, so starting a new loop
        // makes any earlier one exit on its next run.
        final int generation = ++pollGeneration;
        handler.post(new Runnable() {
            // Rises only on ticks where the core is running, because the increment below sits
            // after the running check.
            private int tick;
            public void run() {
                if (!polling || generation != pollGeneration) return;
                String log = frpc.nativeGetLog();
                if (log != null && !log.isEmpty()) Log.d(TAG, log);

                boolean running = frpc.nativeIsRunning();
                // A log containing "stopped:" or "failed" ends the startup grace at once.
                boolean failed = log != null && (log.contains("stopped:") || log.contains("failed"));
                // Give the core a few seconds to come up before reporting it as stopped
                if (!running && startupChecksRemaining-- > 0 && !failed) {
                    // The counter falls only on not-running ticks, and the post-decrement lets a
                    // start value of 10 grant ten such ticks, about ten seconds; a failing log
                    // still spends one tick but reports stopped right away.
                    broadcastStatus(true);
                    handler.postDelayed(this, 1000);
                    return;
                }

                // tick is read before it is incremented, so the first running tick (0) measures,
                // then every 60th running tick, roughly once a minute at the 1000 ms interval.
                if (running && tick++ % 60 == 0) {
                    measureLatency();
                }

                broadcastStatus(running);
                if (!running) {
                    Log.w(TAG, "Tunnel core stopped id=" + safeId(activeTunnelId));
                    updateNotification(localizedString(R.string.notification_stopped));
                    // Cleared so that any other queued tick of this loop exits.
                    polling = false;
                    releaseWakeLock();
                    stopForeground(true);
                    stopSelf();
                    return;
                }

                // updateNotification drops repeats, so this per-second call reposts only when the
                // text changes.
                updateNotification(latencyMs >= 0
                    ? localizedString(R.string.notification_running_latency, latencyMs)
                    : localizedString(R.string.notification_running));
                handler.postDelayed(this, 1000);
            }
        });
    }

    private void measureLatency() {
        // Skips while a check is in flight or when no endpoint is known, so at most one check runs
        // at a time.
        if (latencyCheckRunning || serverHost == null || serverHost.isEmpty() || serverPort <= 0) return;
        latencyCheckRunning = true;
        networkExecutor.execute(() -> {
            long start = SystemClock.elapsedRealtime();
            int nextLatency = -1;
            try (Socket socket = new Socket()) {
                // Times a plain TCP connect with a 2000 ms timeout; an exception or timeout leaves
                // the result at -1.
                socket.connect(new InetSocketAddress(serverHost, serverPort), 2000);
                // Clamped to at least 1 ms, so a success never reads as 0; for example, an elapsed
                // time of 0 is reported as 1.
                nextLatency = (int) Math.max(1L, SystemClock.elapsedRealtime() - start);
            } catch (Exception e) {
                Log.w(TAG, "Latency check failed: " + e.getClass().getSimpleName());
            }
            final int result = nextLatency;
            // Applied on the main looper, the same thread where the poll reads latencyMs and
            // latencyCheckRunning.
            handler.post(() -> {
                latencyMs = result;
                latencyCheckRunning = false;
                broadcastStatus(frpc.nativeIsRunning());
            });
        });
    }

    /**
     * Clears polling first so a queued tick exits, then stops the core. It broadcasts not-running
     * while activeTunnelId still holds the old id, and only after that clears the id and endpoint.
     */
    private void stopTunnel() {
        polling = false;
        String id = activeTunnelId;
        frpc.nativeStop();
        releaseWakeLock();
        latencyMs = -1;
        broadcastStatus(false);
        Log.i(TAG, "Stopped tunnel id=" + safeId(id));
        activeTunnelId = null;
        serverHost = null;
        serverPort = 0;
    }

    private void broadcastStatus(boolean running) {
        Intent intent = new Intent(ACTION_STATUS_UPDATE);
        // Restricted to this app's package; latency is forced to -1 when not running, so receivers
        // never get a value from an earlier run.
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_RUNNING, running);
        intent.putExtra(EXTRA_TUNNEL_ID, activeTunnelId);
        intent.putExtra(EXTRA_LATENCY_MS, running ? latencyMs : -1);
        sendBroadcast(intent);
    }

    private String safeId(String id) {
        // Logs only the first eight characters of an id, for example "abcdef123456" becomes
        // "abcdef12"; null or empty gives "unknown".
        if (id == null || id.isEmpty()) return "unknown";
        return id.substring(0, Math.min(8, id.length()));
    }

    private void acquireWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) return;
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager == null) return;
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LANBox:Connection");
        // Not reference counted, so one release frees it however many times acquire ran; it is
        // held with no timeout until releaseWakeLock.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
    }

    private void releaseWakeLock() {
        // Can run any number of times: it releases only a held lock, and nulling the field makes
        // the next acquire build a new one.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26; on older versions this is skipped and
        // NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID, localizedString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(localizedString(R.string.notification_channel_description));
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) manager.createNotificationChannel(channel);
        }
    }

    private Notification buildNotification(String text) {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents from API 31. Tapping reopens MainActivity,
        // and SINGLE_TOP reuses it when it is already on top.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(localizedString(R.string.app_name))
            .setContentText(text)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .build();
    }

    private void updateNotification(String text) {
        if (text.equals(lastNotificationText)) return;
        lastNotificationText = text;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) manager.notify(NOTIFICATION_ID, buildNotification(text));
    }

    private String localizedString(int resId, Object... args) {
        // Reads the language preference (default "en") on every call and resolves through a
        // context set to that locale, so a changed setting applies without restarting; arguments
        // are formatted only when some are given.
        String language = getSharedPreferences("lanbox", MODE_PRIVATE).getString("language", "en");
        Locale locale = Locale.forLanguageTag(language);
        Configuration overrideConfig = new Configuration(getResources().getConfiguration());
        overrideConfig.setLocale(locale);
        Context localizedContext = createConfigurationContext(overrideConfig);
        return args.length == 0
            ? localizedContext.getString(resId)
            : localizedContext.getString(resId, args);
    }

    @Override
    public void onDestroy() {
        // Broadcasts not-running and stops the core, then shutdownNow drops queued latency tasks
        // and interrupts one that is running.
        stopTunnel();
        networkExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
