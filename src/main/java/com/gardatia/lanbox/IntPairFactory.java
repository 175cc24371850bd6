package com.gardatia.lanbox;

import java.util.function.Function;

/**
 * Builds a new FragmentBuffer from the two fixed ints for any key. The Long key is ignored.
 */
public final class IntPairFactory implements Function<Long, FragmentBuffer> {

    public final int first;
    public final int second;

    public IntPairFactory(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public FragmentBuffer apply(Long key) {
        return new FragmentBuffer(first, second);
    }
}
