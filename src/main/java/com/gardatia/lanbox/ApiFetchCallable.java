package com.gardatia.lanbox;

import java.util.concurrent.Callable;

/**
 * Kinds 0–2 are authenticated GETs and need a MainActivity source. Any other kind needs a
 * MainActivity source too and loads the lobby, like kind 2.
 */
public final class ApiFetchCallable implements Callable {
    public final int kind;
    public final Object source;

    public ApiFetchCallable(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object call() {
        // The request kinds block on the network and must not run on the main thread.
        switch (kind) {
            case 0:
                return AppUtils.request("GET", "/api/mobile/lan/nodes", ((MainActivity) this.source).authToken, null);
            case 1:
                return AppUtils.request("GET", "/api/mobile/dashboard", ((MainActivity) this.source).authToken, null);
            case 2:
            default:
                {
                    return AppUtils.request("GET", "/api/mobile/lan/lobby", ((MainActivity) this.source).authToken, null);
                }
        }
    }
}
