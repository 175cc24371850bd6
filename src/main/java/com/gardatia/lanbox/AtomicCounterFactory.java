/*
 * Returns a new AtomicInteger starting at zero on every call, ignoring the Integer argument.
 */
package com.gardatia.lanbox;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public final class AtomicCounterFactory implements Function<Integer, AtomicInteger> {
    @Override
    public AtomicInteger apply(Integer ignored) {
        return new AtomicInteger();
    }
}
