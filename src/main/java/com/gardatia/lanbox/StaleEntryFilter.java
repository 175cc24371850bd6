package com.gardatia.lanbox;

import java.util.Map;
import java.util.function.Predicate;

/**
 * Returns true for map entries that count as stale against threshold. type decides how the entry
 * value is read.
 */
public final class StaleEntryFilter implements Predicate {
    public final int type;
    public final long threshold;

    public StaleEntryFilter(int type, long threshold) {
        this.type = type;
        this.threshold = threshold;
    }

    @Override
    public final boolean test(final Object obj) {
        final long thresh = threshold;
        Map.Entry entry = (Map.Entry) obj;
        // Types 0 and 1, and the default, are stale when their timestamp is below threshold. Types
        // 2 and 3 treat threshold as the current time and are stale once at least 1200 ms old.
        // Example: threshold 5000 and createdAt 3800 give 1200, so the entry is stale.
        switch (type) {
            case 0 -> {
                byte[] arr = LanProxyService.HEADER_MAGIC;
                return ((TimedByteBuffer) entry.getValue()).createdAt < thresh;
            }
            case 1 -> {
                byte[] arr = LanProxyService.HEADER_MAGIC;
                return ((Long) entry.getValue()).longValue() < thresh;
            }
            case 2 -> {
                byte[] arr = LanProxyService.HEADER_MAGIC;
                long pCreatedAt = ((TimedByteBlocks) entry.getValue()).createdAt;
                return thresh - pCreatedAt >= 1200L;
            }
            case 3 -> {
                byte[] arr = LanProxyService.HEADER_MAGIC;
                return thresh - ((DelayedValue) entry.getValue()).delayMillis >= 1200L;
            }
        }
        byte[] arr = LanProxyService.HEADER_MAGIC;
        return ((Long) entry.getValue()).longValue() < thresh;
    }
}
