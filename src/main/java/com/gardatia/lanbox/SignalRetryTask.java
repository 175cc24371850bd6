package com.gardatia.lanbox;

import android.util.Log;

/**
 * Resends one signal envelope for a session. It does nothing once that session is no longer
 * running.
 */
public final class SignalRetryTask implements Runnable {

    public final LanProxyService service;
    public final long sessionId;
    public final int envelopeId;
    public final byte[] signalBytes;

    public SignalRetryTask(LanProxyService service, long sessionId, int envelopeId, byte[] signalBytes) {
        this.service = service;
        this.sessionId = sessionId;
        this.envelopeId = envelopeId;
        this.signalBytes = signalBytes;
    }

    @Override
    public void run() {
        LanProxyService s = service;
        long expectedId = sessionId;
        if (!s.isRunning(expectedId)) {
            return;
        }

        try {
            // Sends the whole array. A failure is only logged, so a failed retry never ends the
            // session.
            s.sendFragmented(expectedId, envelopeId, 7551, signalBytes, signalBytes.length);
        } catch (Exception e) {
            Log.w("LanProxyService", s.buildEventLog("nethernet_signal_retry_failed", expectedId), e);
        }
    }
}
