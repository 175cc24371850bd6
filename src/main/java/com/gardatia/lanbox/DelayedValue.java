package com.gardatia.lanbox;

/**
 * elapsedMillis starts at 0 and is the only mutable field.
 */
public final class DelayedValue {
    public final long delayMillis;
    public final int retryCount;

    public long elapsedMillis;
    public DelayedValue(int retryCount, long delayMillis) {
        this.retryCount = retryCount;
        this.delayMillis = delayMillis;
    }
}
