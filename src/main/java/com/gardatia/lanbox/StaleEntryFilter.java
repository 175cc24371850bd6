/*
 * Tests a map entry against the threshold, with type choosing how the entry's value is read. Types
 * 0 and 1 match when the value's createdAt or the Long itself is below the threshold. Types 2 and
 * 3 match when the stored time is at least 1200 behind it; for threshold 5000 and createdAt 3800
 * the gap is exactly 1200, so it matches. Any other type falls back to the Long test.
 */
package com.gardatia.lanbox;

import java.util.Map;
import java.util.function.Predicate;

public final class StaleEntryFilter implements Predicate {
    public final int type;
    public final long threshold;

    public StaleEntryFilter(int type, long threshold) {
        this.type = type;
        this.threshold = threshold;
    }

    @Override
    public final boolean test(final Object obj) {
        Map.Entry entry = (Map.Entry) obj;
        switch (type) {
            case 0 -> {
                return ((TimedByteBuffer) entry.getValue()).createdAt < threshold;
            }
            case 1 -> {
                return ((Long) entry.getValue()).longValue() < threshold;
            }
            case 2 -> {
                long pCreatedAt = ((TimedByteBlocks) entry.getValue()).createdAt;
                return threshold - pCreatedAt >= 1200L;
            }
            case 3 -> {
                return threshold - ((DelayedValue) entry.getValue()).missingSince >= 1200L;
            }
        }
        return ((Long) entry.getValue()).longValue() < threshold;
    }
}
