package com.gardatia.lanbox;

import android.os.SystemClock;

/**
 * The blocks array starts as capacity null slots. createdAt uses elapsedRealtime, so ages ignore
 * wall-clock changes.
 */
public final class TimedByteBuffer {
    public final int maxSize;
    public final byte[][] blocks;
    public final long createdAt;

    public int failureCount;

    public long lastFailureTime;
    public TimedByteBuffer(int capacity, int maxSize) {
        this.createdAt = SystemClock.elapsedRealtime();
        this.blocks = new byte[capacity][];
        this.maxSize = maxSize;
    }
}
