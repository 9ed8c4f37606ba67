package com.braveren.coloringlib.consume;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braveren.coloringlib.badge.BadgeView;
import com.braveren.coloringlib.palette.PaletteItemView;

/**
 * A round consumable button (a hint, for instance) with a label and a badge that counts how many are left.
 * It is inactive until the game allows it; a tap is routed by its state: inactive, none left, or
 * used. When the count runs out, a recharge timer gives one back after a while. With the counter
 * disabled the consumable is free and the badge goes.
 */
public class ConsumeLayout extends RelativeLayout implements View.OnClickListener {
    private static final int BADGE_STARTING_VALUE = 3;
    private static final long RECHARGE_MS = 10 * 60 * 1000;

    public interface ConsumeCallback {
        void onValueChange(ConsumeType type, int value);

        void onConsumeViewClick(ConsumeType type);

        void onZeroBadgeClick(ConsumeType type);

        void onUnActiveClick(ConsumeType type);

        void onActiveClick(ConsumeType type);
    }

    private final ConsumeType consumeType;
    private final PaletteItemView backView;
    protected final TextView labelView;
    private final BadgeView badgeView;
    private ConsumeCallback consumeCallback;
    private int badgeValue = BADGE_STARTING_VALUE;
    private boolean enableCounter = true;
    private boolean activeState = true;
    private CountDownTimer rechargeTimer;

    public ConsumeLayout(Context context, AttributeSet attrs, ConsumeType consumeType) {
        super(context, attrs);
        this.consumeType = consumeType;
        backView = new PaletteItemView(context);
        addView(backView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        addView(labelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        badgeView = new BadgeView(context);
        LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        badgeParams.addRule(ALIGN_PARENT_TOP);
        badgeParams.addRule(ALIGN_PARENT_RIGHT);
        addView(badgeView, badgeParams);
        setOnClickListener(this);
        updateBadge();
    }

    public int getBadgeStartingValue() {
        return BADGE_STARTING_VALUE;
    }

    public void setConsumeCallback(ConsumeCallback consumeCallback) {
        this.consumeCallback = consumeCallback;
    }

    public void setConsumeMainColor(int color) {
        backView.setForwardCircleColor(color);
    }

    public void setBadgeCount(int value) {
        badgeValue = value;
        updateBadge();
    }

    public int getCurrentBadgeValue() {
        return badgeValue;
    }

    public boolean isEnableCounter() {
        return enableCounter;
    }

    public void incCount(int count) {
        setCount(badgeValue + count);
    }

    public void decCount() {
        if (!enableCounter || badgeValue <= 0) return;
        setCount(badgeValue - 1);
        if (badgeValue == 0) startRechargeTimer();
    }

    private void setCount(int value) {
        badgeValue = value;
        updateBadge();
        if (consumeCallback != null) consumeCallback.onValueChange(consumeType, badgeValue);
    }

    /**
     * Makes the consumable free: no count is kept or shown from now on.
     */
    public void disableCounter() {
        enableCounter = false;
        timerReset();
        updateBadge();
    }

    /**
     * Back to the starting count, with no recharge pending.
     */
    public void resetConsume() {
        timerReset();
        setCount(BADGE_STARTING_VALUE);
    }

    /**
     * Refreshes the badge and reports the current count to the callback, unless silent.
     */
    public void checkForCallback(boolean silent) {
        updateBadge();
        if (!silent && consumeCallback != null) consumeCallback.onValueChange(consumeType, badgeValue);
    }

    /**
     * Cancels a pending recharge.
     */
    public void timerReset() {
        if (rechargeTimer != null) rechargeTimer.cancel();
        rechargeTimer = null;
    }

    private void startRechargeTimer() {
        timerReset();
        rechargeTimer = new CountDownTimer(RECHARGE_MS, RECHARGE_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                rechargeTimer = null;
                incCount(1);
            }
        }.start();
    }

    public void setActiveState(boolean activeState) {
        this.activeState = activeState;
        setAlpha(activeState ? 1f : 0.5f);
    }

    public void setSelected() {
        setSelected(true);
    }

    public void setUnselected() {
        setSelected(false);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    private void updateBadge() {
        badgeView.setVisibility(enableCounter ? VISIBLE : GONE);
        badgeView.setBadgeValue(String.valueOf(badgeValue));
    }

    @Override
    public void onClick(View v) {
        if (consumeCallback == null) return;
        if (!activeState) {
            consumeCallback.onUnActiveClick(consumeType);
        } else if (enableCounter && badgeValue <= 0) {
            consumeCallback.onZeroBadgeClick(consumeType);
        } else {
            consumeCallback.onConsumeViewClick(consumeType);
            consumeCallback.onActiveClick(consumeType);
        }
    }
}
