/*
 * LinearLayout that paints its own receipt-shaped background: a panel with rounded top corners
 * whose bottom edge is a row of downward notches. The panel is filled with a shadowed paint and
 * outlined with a thin border, and only then do the children draw.
 */
package com.gardatia.lanbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public final class ReceiptCardLayout extends LinearLayout {

    public final Paint panelPaint;
    public final Paint borderPaint;
    public final Path cardPath;
    public final float cornerRadius;
    public final float notchWidth;
    public final float notchDepth;

    public ReceiptCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        cornerRadius = 10f * density;
        notchWidth = 12f * density;
        notchDepth = 7f * density;
        panelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        panelPaint.setColor(context.getColor(R.color.panel));
        panelPaint.setShadowLayer(2.5f * density, 0f, 1.5f * density, 0x24000000);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(context.getColor(R.color.line));
        cardPath = new Path();
        // Shadow layers on paths may not render under hardware acceleration, so the view uses a
        // software layer. setWillNotDraw(false) is needed for the layout to call onDraw at all.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float right = getWidth();
        float bottom = getHeight();
        // The notch tips end two pixels above the bottom edge, and the outline stays one pixel in
        // from the other edges, leaving room for the stroke.
        float zigzagBottom = bottom - notchDepth - 2f;
        Path path = cardPath;
        path.reset();
        path.moveTo(cornerRadius, 1f);
        path.lineTo(right - cornerRadius, 1f);
        path.quadTo(right - 1f, 1f, right - 1f, cornerRadius);
        path.lineTo(right - 1f, zigzagBottom);
        // Walks from right to left one notch width at a time, drawing a V down to each tip and
        // back up. With right at 100 and a notch width of 12, the steps start at 99, 87 and so on
        // down to 3. The last step is clamped at 1, which gives a 2-pixel notch.
        for (float x = right - 1f; x > 1f; x -= notchWidth) {
            float segmentLeft = Math.max(1f, x - notchWidth);
            path.lineTo((x + segmentLeft) / 2f, zigzagBottom + notchDepth);
            path.lineTo(segmentLeft, zigzagBottom);
        }
        path.lineTo(1f, cornerRadius);
        path.quadTo(1f, 1f, cornerRadius, 1f);
        path.close();
        canvas.drawPath(path, panelPaint);
        canvas.drawPath(path, borderPaint);
        super.onDraw(canvas);
    }
}
