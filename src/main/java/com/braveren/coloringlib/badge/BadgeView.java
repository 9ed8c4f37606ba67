/*
 * Styles a TextView as a centred white badge on a red rounded background, with setters for its
 * text and fill colour.
 */
package com.braveren.coloringlib.badge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small rounded label with a value, such as a count.
 */
public class BadgeView extends TextView {
    /**
     * Kept as a field so setBadgeBackground recolours the same drawable later.
     */
    private final GradientDrawable background = new GradientDrawable();

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // Converts 4 dp to pixels: at density 2 it is 8 px of side padding and a 24 px corner
        // radius.
        int padding = Math.round(getResources().getDisplayMetrics().density * 4);
        setPadding(padding, 0, padding, 0);
        background.setCornerRadius(padding * 3);
        background.setColor(Color.RED);
        setBackground(background);
    }

    public void setBadgeValue(String value) {
        setText(value);
    }

    public void setBadgeBackground(int color) {
        background.setColor(color);
    }
}
