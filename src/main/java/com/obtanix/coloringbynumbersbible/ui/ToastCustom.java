package com.obtanix.coloringbynumbersbible.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * One toast at a time, shown just above the anchor view; a new one replaces the last.
 */
public class ToastCustom {
    private static ToastCustom instance;

    private final Context context;
    private Toast toast;

    private ToastCustom(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ToastCustom getInstance(Context context) {
        if (instance == null) instance = new ToastCustom(context);
        return instance;
    }

    /**
     * An empty text only closes the toast on screen. yOffset lifts the toast further.
     */
    public void showToast(String text, View anchor, int yOffset) {
        closeToast();
        if (text.isEmpty()) return;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int bottom = anchor.getResources().getDisplayMetrics().heightPixels - location[1] + yOffset;
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, bottom);
        toast.show();
    }

    public void closeToast() {
        if (toast != null) toast.cancel();
        toast = null;
    }
}
