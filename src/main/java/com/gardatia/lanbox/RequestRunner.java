package com.gardatia.lanbox;

import java.util.HashSet;
import java.util.concurrent.Callable;

/**
 * Runs MainActivity's background requests, at most one per tag at a time. The task runs on the
 * activity's executor; its result or error, then the finally runnable, are delivered on the UI
 * thread while the activity is still active.
 */
public final class RequestRunner {
    public final MainActivity activity;
    /** Tags of the requests in flight. Guarded by this runner. */
    public final HashSet tags = new HashSet<>();

    public RequestRunner(MainActivity activity) {
        this.activity = activity;
    }

    public final synchronized boolean isInFlight(String tag) {
        return tags.contains(tag);
    }

    // A tag that is already in flight is not started again; the request is dropped.
    public final void request(String tag, Callable task, ResultCallback onSuccess, ErrorCallback onError, Runnable onFinally) {
        synchronized (this) {
            if (!tags.add(tag)) {
                return;
            }
        }
        activity.runInBackground(new CallableResultRunnable(this, task, tag, onSuccess, onError, onFinally));
    }
}
