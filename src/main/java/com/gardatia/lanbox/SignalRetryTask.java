/*
 * Resends a stored signal payload in fragments to one peer, but only while its session is still
 * running. A failure is logged with the session's event tag and is not retried from here.
 */
package com.gardatia.lanbox;

import android.util.Log;

public final class SignalRetryTask implements Runnable {

    public final LanProxyService service;
    public final long sessionId;
    public final int peer;
    public final byte[] signalBytes;

    public SignalRetryTask(LanProxyService service, long sessionId, int peer, byte[] signalBytes) {
        this.service = service;
        this.sessionId = sessionId;
        this.peer = peer;
        this.signalBytes = signalBytes;
    }

    @Override
    public void run() {
        if (!service.isRunning(sessionId)) {
            return;
        }

        try {
            service.sendFragmented(sessionId, peer, 7551, signalBytes, signalBytes.length);
        } catch (Exception e) {
            Log.w("LanProxyService", service.buildEventLog("nethernet_signal_retry_failed", sessionId), e);
        }
    }
}
