/*
 * Implements every RewardedListener callback as an info log line tagged "Rewarded", naming the
 * event and type. Subclasses override only what they act on, and the other events still leave a
 * trace.
 */
package com.obtanix.coloringbynumbersbible.rewarded.listener;

import android.util.Log;

import com.obtanix.coloringbynumbersbible.rewarded.RewardedType;

/**
 * Logs each event; screens override the ones they act on.
 */
public class RewardedListenerAdapter implements RewardedListener {
    private static final String TAG = "Rewarded";

    @Override
    public void onRewardedVideoLoaded(RewardedType type) {
        Log.i(TAG, "loaded " + type);
    }

    @Override
    public void onRewardedComplete(RewardedType type) {
        Log.i(TAG, "complete " + type);
    }

    @Override
    public void showRewardedDialog(RewardedType type) {
        // Only logs: a listener that does not override this shows no dialog.
        Log.i(TAG, "show " + type);
    }

    @Override
    public void showCanceledRewardedDialog(RewardedType type) {
        Log.i(TAG, "canceled " + type);
    }

    @Override
    public void showVideoNotReadyDialog(RewardedType type) {
        Log.i(TAG, "not ready " + type);
    }
}
