/*
 * Runs on the UI thread and finishes one tagged request from the runner. It removes the tag under
 * the runner's lock, then calls onSuccess or onError and finally onFinally, but only while the
 * activity is active.
 */
package com.gardatia.lanbox;

public final class CallbackDeliveryRunnable implements Runnable {
    public final RequestRunner runner;
    public final String tag;
    public final Exception error;
    public final ResultCallback onSuccess;
    public final Object result;
    public final ErrorCallback onError;
    public final Runnable onFinally;

    @Override
    public final void run() {
        // The tag is freed before the active check, so a request finished after the activity went
        // away does not block the same tag.
        synchronized (runner) {
            runner.tags.remove(tag);
        }
        MainActivity activity = runner.activity;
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

    public CallbackDeliveryRunnable(RequestRunner runner, String tag, Exception error, ResultCallback onSuccess, Object result, ErrorCallback onError, Runnable onFinally) {
        this.runner = runner;
        this.tag = tag;
        this.error = error;
        this.onSuccess = onSuccess;
        this.result = result;
        this.onError = onError;
        this.onFinally = onFinally;
    }
}
