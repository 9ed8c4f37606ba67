/*
 * Draws progress as a round-capped arc that starts at the top and sweeps clockwise, its angle
 * being progress's share of maxValue (100 unless set). Each setter stores its value and
 * invalidates, so the ring redraws on the next frame. Stroke width and bounds follow the view's
 * size at draw time.
 */
package com.braveren.coloringlib.progresswheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose arc, from the top clockwise, shows progress out of the maximum value.
 */
public class ProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int maxValue = 100;
    private int progress;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.BLUE);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public float getSweepAngle() {
        // Progress above the maximum is clamped to a full circle, and a maximum of zero or less
        // draws no arc. For example, 30 of 120 gives 360 * 30 / 120 = 90 degrees.
        return maxValue <= 0 ? 0 : 360f * Math.min(progress, maxValue) / maxValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side, and the bounds are inset by a full stroke on
        // every side, so the half-stroke drawn outside the arc path stays inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // In Android's angles 0 is the right and angles grow clockwise, so -90 starts the arc at
        // the top.
        canvas.drawArc(bounds, -90, getSweepAngle(), false, paint);
    }
}
