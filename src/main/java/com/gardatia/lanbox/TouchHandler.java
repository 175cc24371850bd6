/*
 * For kind 0, records the raw Y on press and, on release, reports a vertical swipe to MainActivity
 * when the finger moved at least 24 dp. It returns false in every case, so the view still handles
 * the touch.
 */
package com.gardatia.lanbox;

import android.view.MotionEvent;
import android.view.View;


public final class TouchHandler implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public TouchHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Kind 0 detects vertical swipes for a MainActivity; other kinds leave the event alone.
        switch (kind) {
            case 0:
        MainActivity activity = (MainActivity) target;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Raw Y is in screen coordinates, so it stays comparable if the view moves during the
            // drag.
            activity.handleTouchStartY = event.getRawY();
            activity.handleDragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float deltaY = event.getRawY() - activity.handleTouchStartY;
            if (Math.abs(deltaY) >= activity.dp(24)) {
                activity.handleDragging = true;
                // A positive delta means the finger moved down the screen.
                activity.onVerticalSwipe(deltaY > 0f);
            }
        }
        return false;
            default:
        return false;
        }
    }
}
