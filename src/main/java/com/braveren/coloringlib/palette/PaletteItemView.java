/*
 * Draws a palette swatch as a circle centred in the view and sized from its shorter side. The
 * colour comes from setForwardCircleColor and is gray until that is called. When the view is
 * selected, the fill shrinks and a ring is stroked around it.
 */
package com.braveren.coloringlib.palette;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle in the forward colour; a selected one gets a ring around it.
 */
public class PaletteItemView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PaletteItemView(Context context) {
        this(context, null);
    }

    public PaletteItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    public void setForwardCircleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setStyle(Paint.Style.FILL);
        // The radius r is half the shorter side. For example, a 100x60 view gives r = 30, so the
        // fill is 27 unselected or 22.5 selected.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, isSelected() ? radius * 0.75f : radius * 0.9f, paint);
        if (isSelected()) {
            paint.setStyle(Paint.Style.STROKE);
            // The paint is shared, so its style is reset to FILL on each pass. The ring at 0.93r
            // with width 0.1r spans 0.88r to 0.98r, which keeps it clear of the 0.75r fill.
            paint.setStrokeWidth(radius * 0.1f);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * 0.93f, paint);
        }
    }
}
