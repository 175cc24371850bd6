package com.gardatia.lanbox;

/**
 * A missed inbound sequence, noticed at missingSince (elapsedRealtime). lastNackAt, when kind 6
 * last NACKed it, starts at 0 and is the only mutable field.
 */
public final class DelayedValue {
    public final long missingSince;
    public final int sequence;

    public long lastNackAt;
    public DelayedValue(int sequence, long missingSince) {
        this.sequence = sequence;
        this.missingSince = missingSince;
    }
}
