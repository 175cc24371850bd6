package com.gardatia.lanbox;

import android.os.SystemClock;

/**
 * Fragments of one inbound frame being reassembled. The blocks array starts as fragmentCount null
 * slots; receivedCount counts the filled ones and totalLength is the whole frame's length.
 * lastNackAt is when kind 6 last asked for the missing ones. createdAt uses elapsedRealtime, so
 * ages ignore wall-clock changes.
 */
public final class TimedByteBuffer {
    public final int totalLength;
    public final byte[][] blocks;
    public final long createdAt;

    public int receivedCount;

    public long lastNackAt;
    public TimedByteBuffer(int fragmentCount, int totalLength) {
        this.createdAt = SystemClock.elapsedRealtime();
        this.blocks = new byte[fragmentCount][];
        this.totalLength = totalLength;
    }
}
