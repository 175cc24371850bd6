package com.gardatia.lanbox;

import java.util.function.Function;

/**
 * Builds a new TimedByteBuffer from the two fixed ints for any key. The Long key is ignored.
 */
public final class IntPairFactory implements Function<Long, TimedByteBuffer> {

    public final int first;
    public final int second;

    public IntPairFactory(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public TimedByteBuffer apply(Long key) {
        return new TimedByteBuffer(first, second);
    }
}
