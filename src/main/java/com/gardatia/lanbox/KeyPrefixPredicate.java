package com.gardatia.lanbox;

import java.util.function.Predicate;

public final class KeyPrefixPredicate implements Predicate<Object> {
    public final int mode;
    public final int prefix;

    public KeyPrefixPredicate(int prefix, int mode) {
        this.mode = mode;
        this.prefix = prefix;
    }

    // Mode 0 matches the upper 32 bits of a Long key; other modes match a "prefix:" String key.
    @Override
    public boolean test(Object key) {
        return switch (mode) {
            // With prefix 5, key 0x0000000500000009L matches and 0x0000000600000005L does not.
            case 0 -> (int) ((Long) key >>> 32) == prefix;
            // The colon keeps prefix 5 from matching "50:x", while "5:x" matches.
            default -> ((String) key).startsWith(prefix + ":");
        };
    }
}
