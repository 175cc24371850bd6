package com.gardatia.lanbox;

import com.google.android.gms.internal.ads.wf;

/** Forwards a callback from {@link wf} to the {@link MainActivity} it holds. */
public final class MainActivityTask implements Runnable {
    public final int kind;
    public final wf payload;

    public MainActivityTask(wf payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Every kind, including values outside 0 to 2, reaches the same handleAdEvent call, so
        // changing kind never changes what runs here.
        switch (kind) {
            case 0: ((MainActivity) payload.b).handleAdEvent(); break;
            case 1: ((MainActivity) payload.b).handleAdEvent(); break;
            case 2: ((MainActivity) payload.b).handleAdEvent(); break;
            default: ((MainActivity) payload.b).handleAdEvent(); break;
        }
    }
}
