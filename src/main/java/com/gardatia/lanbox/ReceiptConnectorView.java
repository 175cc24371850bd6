/*
 * Draws a dashed horizontal line across the vertical middle of the view, inset 12 dp from each
 * side. The dashes are 3 dp long with 5 dp gaps and round caps, all scaled by screen density.
 */
package com.gardatia.lanbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public final class ReceiptConnectorView extends View {

    public final Paint linePaint;

    public ReceiptConnectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(context.getColor(R.color.line_strong));
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStrokeWidth(1.2f * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setPathEffect(new DashPathEffect(
                new float[]{3f * density, 5f * density},
                0f
        ));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        // At density 2 the inset is 24 px, so a 200 px wide view draws from x 24 to x 176.
        float inset = 12f * getResources().getDisplayMetrics().density;
        canvas.drawLine(inset, y, getWidth() - inset, y, linePaint);
    }
}
