/*
 * Draws a six-character code entry as a row of rounded cells over a regular EditText, which still
 * handles input while its own text is painted transparent. onDraw sizes the cells from the view's
 * width and height, fills the cells that hold characters and outlines the rest, and marks the next
 * cell to type in while focused. Redraws follow text, focus and enabled changes and setPublished,
 * which switches the cells to the success colours.
 */
package com.gardatia.lanbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

public class RoomCodeView extends AppCompatEditText {
    private static final int CODE_LENGTH = 6;
    private static final float MAX_CONTENT_WIDTH_DP = 272f;
    private static final float CELL_GAP_DP = 6f;
    private static final float STROKE_WIDTH_DP = 1.5f;
    private static final float CORNER_RADIUS_DP = 8f;

    public final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF cellRect = new RectF();
    /**
     * When true, filled cells get the success fill plus a success outline, and empty cells get a
     * success outline.
     */
    public boolean published;

    public RoomCodeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, R.attr.editTextStyle);
        setGravity(Gravity.CENTER);
        setBackground(null);
        setCursorVisible(false);
        setTextColor(Color.TRANSPARENT);
        // Input is capped at CODE_LENGTH characters, matching the number of cells onDraw paints.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setPadding(0, 0, 0, 0);

        textPaint.setColor(context.getColor(R.color.foreground));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        cellPaint.setStyle(Paint.Style.STROKE);
        cellPaint.setStrokeWidth(STROKE_WIDTH_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        invalidate();
    }

    public void setPublished(boolean published) {
        // An unchanged value skips the redraw.
        if (this.published == published)
            return;
        this.published = published;
        invalidate();
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        String code = getText() == null ? "" : getText().toString();
        boolean enabled = isEnabled();
        float density = getResources().getDisplayMetrics().density;
        float gap = CELL_GAP_DP * density;
        float maxContentWidth = Math.min(getWidth(), MAX_CONTENT_WIDTH_DP * density);
        // Cells are square and sized so that six cells and five gaps fit the capped width, but
        // never taller than the view. Example at density 2 in a 600 by 120 px view: content width
        // 544, gap 12, cell about 80.7, startX 28, top about 19.7.
        float cell = Math.min((maxContentWidth - gap * (CODE_LENGTH - 1)) / CODE_LENGTH, getHeight());
        float startX = (getWidth() - cell * CODE_LENGTH - gap * (CODE_LENGTH - 1)) / 2f;
        float top = (getHeight() - cell) / 2f;
        float radius = CORNER_RADIUS_DP * density;

        textPaint.setTextSize(cell * 0.43f);
        textPaint.setColor(getContext().getColor(enabled ? R.color.foreground : R.color.muted));
        android.graphics.Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Centres the glyphs vertically in each cell. Ascent is negative, so subtracting half of
        // ascent plus descent moves the baseline below the middle by the right amount.
        float textY = top + cell / 2f - (metrics.ascent + metrics.descent) / 2f;

        for (int index = 0; index < CODE_LENGTH; index++) {
            float left = startX + index * (cell + gap);
            boolean filled = index < code.length();
            // The focus mark goes on the cell after the last character, or on the last cell once
            // six are typed. In that case the filled colour takes precedence.
            boolean focused = isFocused() && index == Math.min(code.length(), CODE_LENGTH - 1);
            cellRect.set(left, top, left + cell, top + cell);

            cellPaint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
            int cellColor;
            if (filled) {
                cellColor = published
                        ? getContext().getColor(R.color.success_soft)
                        : enabled
                                ? getContext().getColor(R.color.accent_soft)
                                : getContext().getColor(R.color.panel_soft);
            } else if (focused && enabled) {
                cellColor = getContext().getColor(R.color.foreground);
            } else if (published) {
                cellColor = getContext().getColor(R.color.success);
            } else {
                cellColor = getContext().getColor(enabled ? R.color.line_strong : R.color.line);
            }
            cellPaint.setColor(cellColor);
            canvas.drawRoundRect(cellRect, radius, radius, cellPaint);
            // Published filled cells get a second pass that strokes a success outline over the
            // fill.
            if (filled && published) {
                cellPaint.setStyle(Paint.Style.STROKE);
                cellPaint.setColor(getContext().getColor(R.color.success));
                canvas.drawRoundRect(cellRect, radius, radius, cellPaint);
            }

            if (filled)
                canvas.drawText(String.valueOf(code.charAt(index)), left + cell / 2f, textY, textPaint);
        }
    }
}
