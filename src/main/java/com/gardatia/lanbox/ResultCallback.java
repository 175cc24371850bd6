package com.gardatia.lanbox;

/**
 * A single-argument callback.
 */
public interface ResultCallback {

    /**
     * Takes one untyped value; implementations decide how to read it.
     */
    void accept(Object value);
}
