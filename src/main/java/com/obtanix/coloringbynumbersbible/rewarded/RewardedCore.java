/*
 * Wraps one rewarded video ad for a single RewardedType and reports every event to a
 * RewardedListener along with that type. The constructor registers itself as the ad listener and
 * starts the first load. makeSomeStuffWithRewarded either shows the video or reports that it is
 * not ready. The reward flag links onRewarded to the following close.
 */
package com.obtanix.coloringbynumbersbible.rewarded;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.obtanix.coloringbynumbersbible.MyApplication;
import com.obtanix.coloringbynumbersbible.R;
import com.obtanix.coloringbynumbersbible.rewarded.listener.RewardedListener;
import com.obtanix.coloringbynumbersbible.ui.ToastCustom;

/**
 * One rewarded video for one use. It starts loading at once and again after each showing; the
 * listener hears when it is ready, when it pays, and when it was closed early or asked for before
 * it was ready.
 */
public class RewardedCore implements RewardedVideoAdListener {
    private final Activity activity;
    private final RewardedListener listener;
    private final RewardedType type;
    private final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd();
    /**
     * Set by onRewarded while a video plays, then read and cleared on close. It decides whether
     * that close counts as complete or canceled.
     */
    private boolean rewarded;

    RewardedCore(Activity activity, RewardedListener listener, RewardedType type) {
        this.activity = activity;
        this.listener = listener;
        this.type = type;
        // Registered before loadAd so that the callbacks of the first load reach this object.
        rewardedVideoAd.setRewardedVideoAdListener(this);
        rewardedVideoAd.loadAd(MyApplication.getInstance().getAdRequest());
    }

    public void makeSomeStuffWithRewarded() {
        if (rewardedVideoAd.isLoaded()) {
            // The listener hears about the showing before show() is called.
            listener.showRewardedDialog(type);
            rewardedVideoAd.show();
        } else {
            // No load is started here; the next video comes only from the load already running or
            // from the reload after a close.
            listener.showVideoNotReadyDialog(type);
        }
    }

    public boolean isVideoLoaded() {
        return rewardedVideoAd.isLoaded();
    }

    public void showToast(View anchor, int amount) {
        // The text shows the amount above the anchor with no extra offset. ToastCustom cancels any
        // toast already on screen first.
        ToastCustom.getInstance(activity).showToast(activity.getString(R.string.rewarded_hints_toast, amount), anchor, 0);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        listener.onRewardedVideoLoaded(type);
    }

    @Override
    public void onRewarded() {
        rewarded = true;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // If the video was closed without onRewarded, the canceled dialog is shown instead of
        // completion.
        if (rewarded) listener.onRewardedComplete(type);
        else listener.showCanceledRewardedDialog(type);
        // Reset here so the next showing starts out unrewarded.
        rewarded = false;
        // Reloads after every close, rewarded or not, so a later call finds a video once this load
        // finishes.
        rewardedVideoAd.loadAd(MyApplication.getInstance().getAdRequest());
    }
}
