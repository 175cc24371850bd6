/*
 * Custom view that stretches the logo drawable over its whole area on each draw and hides itself
 * from accessibility services.
 */
package com.gardatia.lanbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;


public final class LanBoxLogoView extends View {

    public final Drawable logoDrawable;

    public LanBoxLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        logoDrawable = context.getDrawable(R.drawable.ic_logo);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no drawable loaded, the view draws nothing beyond its background.
        if (logoDrawable == null) {
            return;
        }

        logoDrawable.setBounds(0, 0, getWidth(), getHeight());
        logoDrawable.draw(canvas);
    }
}
