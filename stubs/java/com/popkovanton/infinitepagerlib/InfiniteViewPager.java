/*
 * Stand-in for the infinite pager library (not served by any registry here): a ViewPager that
 * draws one indicator dot per page and redraws them when the page count changes.
 */
package com.popkovanton.infinitepagerlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class InfiniteViewPager extends ViewPager {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Called after the adapter's pages changed: the dots follow the new count.
     */
    public void updateIndicator() {
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        float radius = getResources().getDisplayMetrics().density * 4;
        float startX = getScrollX() + (getWidth() - (count - 1) * radius * 3) / 2;
        for (int i = 0; i < count; i++) {
            dotPaint.setColor(i == getCurrentItem() ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(startX + i * radius * 3, getHeight() - radius * 2, radius, dotPaint);
        }
    }
}
