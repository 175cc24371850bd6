package com.gardatia.lanbox;

/**
 * Runs an action on the UI thread only while the screen can still update its UI: kind 2 for
 * LoginActivity, 4 for MainActivity, 5 for RegisterActivity.
 */
public final class GuardedRunnable implements Runnable {
    public final int kind;
    public final Object activity;
    public final Runnable action;

    public GuardedRunnable(Object activity, int kind, Runnable action) {
        this.kind = kind;
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                // When the UI can't be updated, the action is dropped, not queued.
                if (((LoginActivity) activity).canUpdateUi()) {
                    action.run();
                }
                break;
            }
            case 4: {
                if (((MainActivity) activity).isActive()) {
                    action.run();
                }
                break;
            }
            case 5: {
                if (((RegisterActivity) activity).canUpdateUi()) {
                    action.run();
                }
                break;
            }
        }
    }
}
