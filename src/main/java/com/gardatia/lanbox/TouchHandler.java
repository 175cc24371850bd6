package com.gardatia.lanbox;

import android.view.MotionEvent;
import android.view.View;

import gesture.GestureTracker;

public final class TouchHandler implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public TouchHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int kind = this.kind;
        Object target = this.target;
        // Kind 0 detects vertical swipes for a MainActivity; any other kind counts taps on a
        // GestureTracker.
        switch (kind) {
            case 0:
        MainActivity activity = (MainActivity) target;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Raw screen coordinates keep the distance correct even if the view moves during the
            // gesture.
            activity.swipeStartY = event.getRawY();
            activity.swipeHandled = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float deltaY = event.getRawY() - activity.swipeStartY;
            // Needs at least 24 dp of travel; a positive delta means the finger moved down.
            if (Math.abs(deltaY) >= activity.dp(24)) {
                activity.swipeHandled = true;
                activity.onVerticalSwipe(deltaY > 0f);
            }
        }
        // Returning false leaves the event to the view's normal handling.
        return false;
            default:
        
        GestureTracker tracker = (GestureTracker) target;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The gap uses wall-clock time, so a negative gap (clock set back) also clears the
            // earlier tap.
            long duration = System.currentTimeMillis() - tracker.lastTapTime;
            // Reset if the previous tap was more than 300 ms ago
            if (duration < 0 || duration > 300) {
                tracker.recentTap = false; 
            }
            // onTap runs before recentTap is set, so it sees whether the previous tap was within
            // 300 ms.
            tracker.onTap();
            tracker.recentTap = true; 
            tracker.lastTapTime = System.currentTimeMillis(); 
        }
        return false;
        }
    }
}
