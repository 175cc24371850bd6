/*
 * Draws a vertical sine-wave line, centred in the view, whose colour follows the connection state
 * passed to setLineState. In the connecting state the wave's phase comes from the uptime clock,
 * and each draw schedules the next animation frame, so the line scrolls continuously. The other
 * states draw a still wave once per invalidation.
 */
package com.gardatia.lanbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class ConnectionLineView extends View {

    public static final int STATE_OFFLINE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    public final Paint strokePaint;
    public final Path linePath;

    public int lineState;

    public ConnectionLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        lineState = STATE_OFFLINE;
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(1.75f * getResources().getDisplayMetrics().density);
        linePath = new Path();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int color = lineState == STATE_CONNECTED
                ? R.color.lan_online
                : lineState == STATE_CONNECTING ? R.color.lan_waiting : R.color.lan_offline;
        strokePaint.setColor(getContext().getColor(color));

        float cx = getWidth() / 2f;
        float amplitude = 2.6f * getResources().getDisplayMetrics().density;
        float wavelength = 24f * getResources().getDisplayMetrics().density;
        // The phase completes one turn of 2π every 1100 ms. At 550 ms into a cycle it equals π,
        // which shifts the wave by half a wavelength.
        float phase = lineState == STATE_CONNECTING
                ? (SystemClock.uptimeMillis() % 1100L) / 1100f * 6.2831855f
                : 0f;

        linePath.reset();

        // Samples the wave every 1.5 dp. The last point is the final step that does not pass the
        // height, so the line can end just short of the bottom edge.
        for (float y = 0f; y <= getHeight(); y += 1.5f * getResources().getDisplayMetrics().density) {
            // At density 2 the wave swings 5.2 px either side of centre and repeats every 48 px of
            // height.
            float x = cx + (float) Math.sin((y / wavelength) * Math.PI * 2.0 + phase) * amplitude;
            if (y == 0f) {
                linePath.moveTo(x, y);
            } else {
                linePath.lineTo(x, y);
            }
        }

        canvas.drawPath(linePath, strokePaint);

        if (lineState == STATE_CONNECTING) {
            postInvalidateOnAnimation();
        }
    }

    public void setLineState(int state) {
        if (lineState == state) {
            return;
        }

        lineState = state;
        invalidate();
    }
}
