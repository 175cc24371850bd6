package com.gardatia.lanbox;

import java.util.concurrent.Callable;

/**
 * Runs task on the current thread and hands the result or the caught Exception to the UI thread.
 * Throwables that are not Exceptions are not caught.
 */
public final class CallableResultRunnable implements Runnable {
    public final j5.e_2 holder;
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
        r4.i_2 helper = (r4.i_2) this.holder.k;
        CallbackDeliveryRunnable delivery = new CallbackDeliveryRunnable(holder, tag, error, onSuccess, result, onError, onFinally);
        ((MainActivity) helper.j_3).runOnUiThread(delivery);
    }

    public CallableResultRunnable(j5.e_2 holder, Callable callable, String tag, ResultCallback resultCallback, ErrorCallback errorCallback, Runnable runnable) {
        this.holder = holder;
        this.task = callable;
        this.tag = tag;
        this.onSuccess = resultCallback;
        this.onError = errorCallback;
        this.onFinally = runnable;
    }
}
