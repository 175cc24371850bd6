package com.gardatia.lanbox;

import java.util.HashSet;

/**
 * Delivers a task outcome on the UI thread.
 */
public final class CallbackDeliveryRunnable implements Runnable {
    public final RequestRunner holder;
    public final String tag;
    public final Exception error;
    public final ResultCallback onSuccess;
    public final Object result;
    public final ErrorCallback onError;
    public final Runnable onFinally;

    @Override
    public final void run() {
        RequestRunner holder = this.holder;
        String tag = this.tag;
        Exception error = this.error;
        ResultCallback onSuccess = this.onSuccess;
        Object result = this.result;
        ErrorCallback onError = this.onError;
        Runnable onFinally = this.onFinally;
        // The tag is removed before the alive check, so it is cleared even when the result is
        // dropped.
        synchronized (holder) {
            ((HashSet) holder.tags).remove(tag);
        }
        MainActivity activity = holder.activity;
        // Results are dropped once the activity is gone.
        if (activity.isActive()) {
            try {
                if (error == null) {
                    onSuccess.accept(result);
                } else {
                    onError.onError(error);
                }
            } finally {
                if (onFinally != null) {
                    onFinally.run();
                }
            }
        }
    }

    public CallbackDeliveryRunnable(RequestRunner holder, String tag, Exception exc, ResultCallback resultCallback, Object result, ErrorCallback errorCallback, Runnable runnable) {
        this.holder = holder;
        this.tag = tag;
        this.error = exc;
        this.onSuccess = resultCallback;
        this.result = result;
        this.onError = errorCallback;
        this.onFinally = runnable;
    }
}
