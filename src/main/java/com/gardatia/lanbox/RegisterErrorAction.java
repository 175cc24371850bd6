package com.gardatia.lanbox;

/**
 * Shows a failed registration step (kind 1: the start request, 0: verification or the Google
 * exchange; both take the same path): loading ends and errorMessageFor picks the message.
 */
public final class RegisterErrorAction implements Runnable {
    public final RegisterActivity activity;
    public final Exception error;

    public RegisterErrorAction(RegisterActivity activity, Exception error, int kind) {
        this.activity = activity;
        this.error = error;
    }

    @Override
    public void run() {
        activity.setLoading(false);
        activity.showSnackbar(activity.errorMessageFor(error));
    }
}
