package com.gardatia.lanbox;

/**
 * Holds one fixed AdManager reference and has no behaviour of its own.
 */
public final class AdManagerRef {

    public final AdManager adManager;

    public AdManagerRef(AdManager adManager) {
        this.adManager = adManager;
    }
}
