/*
 * A single overlay label is built on the first show, added to the WindowManager as a
 * non-focusable, non-touchable overlay at the top-left, and then reused, so later calls only
 * change its text. show records the caller's session id on every call, so the latest caller owns
 * the label. hide removes the view only for that owner and clears the field, so the next show
 * builds a new view.
 */
package com.gardatia.lanbox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Small always-on-top label with the session's connection phase and latency. sessionId is the
 * session that showed it; only that session may update or remove it. Runs on the main thread.
 */
public final class StatsOverlay {
    public final Context context;
    public long sessionId;
    public TextView label;

    public StatsOverlay(Context context) {
        this.context = context;
    }

    public void show(String text, long sessionId) {
        // The owner is overwritten even when the label already exists, so a newer session takes
        // over and an older session's hide returns without removing anything.
        this.sessionId = sessionId;
        if (label == null) {
            TextView view = new TextView(context);
            view.setTextSize(11);
            view.setTextColor(Color.WHITE);
            // The ARGB value is a partly transparent black behind the white text.
            view.setBackgroundColor(0x99000000);
            view.setPadding(12, 6, 12, 6);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            context.getSystemService(WindowManager.class).addView(view, params);
            // The field is set only after addView returns, so if addView throws, the label stays
            // null and the next show tries again.
            label = view;
        }
        label.setText(text);
    }

    public void hide(long sessionId) {
        // The null check makes a repeated hide, or a hide before any show, do nothing. A different
        // session id leaves the label in place for its owner.
        if (label == null || this.sessionId != sessionId) {
            return;
        }
        context.getSystemService(WindowManager.class).removeView(label);
        // Clearing the field makes the next show create and add a fresh view rather than set text
        // on a removed one.
        label = null;
    }
}
