/*
 * Turns the coloring library's consume layout into the hint button: the constructor fixes its type
 * to HINT and sets the label text. It reports a fixed recharge of three hints per watched video.
 */
package com.obtanix.coloringbynumbersbible.consume;

import android.content.Context;
import android.util.AttributeSet;

import com.braveren.coloringlib.consume.ConsumeLayout;
import com.braveren.coloringlib.consume.ConsumeType;
import com.obtanix.coloringbynumbersbible.R;

/**
 * The hint button of the coloring screen.
 */
public class ConsumeLayoutCustom extends ConsumeLayout {
    /**
     * Hints a watched video adds.
     */
    private static final int REWARDED_RECHARGE_VALUE = 3;

    public ConsumeLayoutCustom(Context context, AttributeSet attrs) {
        super(context, attrs, ConsumeType.HINT);
        labelView.setText(R.string.btn_hint);
    }

    /**
     * This is a constant, not a counter; it is the same on every call.
     */
    public int getRewardedRechargeValue() {
        return REWARDED_RECHARGE_VALUE;
    }
}
