package com.gardatia.lanbox;

import java.util.function.Function;

/**
 * Builds a new TimedByteBuffer from the two fixed ints for any key. The Long key is ignored.
 */
public final class IntPairFactory implements Function<Long, TimedByteBuffer> {

    public final int fragmentCount;
    public final int totalLength;

    public IntPairFactory(int fragmentCount, int totalLength) {
        this.fragmentCount = fragmentCount;
        this.totalLength = totalLength;
    }

    @Override
    public TimedByteBuffer apply(Long key) {
        return new TimedByteBuffer(fragmentCount, totalLength);
    }
}
