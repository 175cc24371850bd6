package com.gardatia.lanbox;

import java.util.concurrent.Callable;

/**
 * Kinds 0–2 are authenticated GETs and need activity to be a MainActivity. Any other kind needs
 * that too and loads the lobby, like kind 2.
 */
public final class ApiFetchCallable implements Callable {
    public final int kind;
    public final Object activity;

    public ApiFetchCallable(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object call() {
        // The request kinds block on the network and must not run on the main thread.
        switch (kind) {
            case 0:
                return AppUtils.request("GET", "/api/mobile/lan/nodes", ((MainActivity) this.activity).authToken, null);
            case 1:
                return AppUtils.request("GET", "/api/mobile/dashboard", ((MainActivity) this.activity).authToken, null);
            case 2:
            default:
                {
                    return AppUtils.request("GET", "/api/mobile/lan/lobby", ((MainActivity) this.activity).authToken, null);
                }
        }
    }
}
