/*
 * Drives one of MainActivity's MotionLayout transitions from a click: action 0 plays it forward to
 * its end state, and every other value plays it back to the start.
 */
package com.gardatia.lanbox;

import android.view.View;

import androidx.constraintlayout.motion.widget.MotionLayout;

/**
 * Click handlers that drive a {@link MotionLayout} of {@link MainActivity}.
 * {@code action} selects the transition.
 */
public final class MotionLayoutClickListener implements View.OnClickListener {

    /**
     * Fixed per instance, so each button always moves the layout in the same direction.
     */
    public final int action;
    public final MotionLayout layout;

    public MotionLayoutClickListener(int action, MotionLayout layout) {
        this.action = action;
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                layout.transitionToEnd();
                return;
            }
            default: {
                layout.transitionToStart();
                return;
            }
        }
    }
}
