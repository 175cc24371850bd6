/*
 * Holds size empty byte-array slots, timestamped at creation with SystemClock.elapsedRealtime.
 */
package com.gardatia.lanbox;

import android.os.SystemClock;

public final class TimedByteBlocks {
    public final byte[][] blocks;
    public final long createdAt;

    public TimedByteBlocks(int size) {
        this.createdAt = SystemClock.elapsedRealtime();
        this.blocks = new byte[size][];
    }
}
