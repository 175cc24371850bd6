/*
 * Runs a Callable on the thread that runs this Runnable and captures either its result or the
 * Exception it throws. It then posts a CallbackDeliveryRunnable with both to the runner's activity
 * UI thread. Only Exception is caught, so an Error from the task propagates on the running thread
 * and nothing is delivered.
 */
package com.gardatia.lanbox;

import java.util.concurrent.Callable;

public final class CallableResultRunnable implements Runnable {
    public final RequestRunner runner;
    public final Callable task;
    public final String tag;
    public final ResultCallback onSuccess;
    public final ErrorCallback onError;
    public final Runnable onFinally;

    @Override
    public final void run() {
        Object result;
        Exception error;
        try {
            result = task.call();
            error = null;
        } catch (Exception e) {
            error = e;
            result = null;
        }
        CallbackDeliveryRunnable delivery = new CallbackDeliveryRunnable(runner, tag, error, onSuccess, result, onError, onFinally);
        runner.activity.runOnUiThread(delivery);
    }

    public CallableResultRunnable(RequestRunner runner, Callable task, String tag, ResultCallback onSuccess, ErrorCallback onError, Runnable onFinally) {
        this.runner = runner;
        this.task = task;
        this.tag = tag;
        this.onSuccess = onSuccess;
        this.onError = onError;
        this.onFinally = onFinally;
    }
}
