package com.gardatia.lanbox;

import java.util.concurrent.Callable;

/**
 * Runs task on the current thread and hands the result or the caught Exception to the UI thread.
 * Throwables that are not Exceptions are not caught.
 */
public final class CallableResultRunnable implements Runnable {
    public final RequestRunner holder;
    public final Callable task;
    public final String tag;
    public final ResultCallback onSuccess;
    public final ErrorCallback onError;
    public final Runnable onFinally;

    @Override
    public final void run() {
        Object result;
        Callable callable = this.task;
        Exception error;
        try {
            result = callable.call();
            error = null;
        } catch (Exception e) {
            // On failure, error is set and result is null.
            error = e;
            result = null;
        }
        MainActivity helper = this.holder.activity;
        CallbackDeliveryRunnable delivery = new CallbackDeliveryRunnable(holder, tag, error, onSuccess, result, onError, onFinally);
        helper.runOnUiThread(delivery);
    }

    public CallableResultRunnable(RequestRunner holder, Callable callable, String tag, ResultCallback resultCallback, ErrorCallback errorCallback, Runnable runnable) {
        this.holder = holder;
        this.task = callable;
        this.tag = tag;
        this.onSuccess = resultCallback;
        this.onError = errorCallback;
        this.onFinally = runnable;
    }
}
