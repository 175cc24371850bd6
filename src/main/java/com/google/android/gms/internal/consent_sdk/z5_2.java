/*
 * Runnable that calls a() on the stored p1_2 and passes the resulting TaskResult to the stored
 * callback's onResult. Both switch branches do the same thing, so the value in i does not change
 * the outcome.
 */
package com.google.android.gms.internal.consent_sdk;

import callbacks.ResultCallback;
import results.TaskResult;

public final class z5_2 implements Runnable {
    public final int i;
    public final ResultCallback j;
    public final p1_2 k;

    public z5_2(ResultCallback callback, p1_2 source, int kind) {
        this.i = kind;
        this.j = callback;
        this.k = source;
    }

    @Override
    public final void run() {
        switch (this.i) {
            default:
                ResultCallback callback = this.j;
                TaskResult result = this.k.a();
                callback.onResult(result);
                break;
            case 0:
                ResultCallback callback2 = this.j;
                TaskResult result2 = this.k.a();
                callback2.onResult(result2);
                break;
        }
    }
}
