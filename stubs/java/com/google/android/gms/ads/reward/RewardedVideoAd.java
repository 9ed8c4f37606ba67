/*
 * Stand-in for the Google Mobile Ads SDK rewarded video: a request loads after a short delay on
 * the main looper; a shown video grants its reward and closes, each step posted in turn.
 */
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private static final long LOAD_DELAY_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        handler.postDelayed(() -> {
            loaded = true;
            if (listener != null) listener.onRewardedVideoAdLoaded();
        }, LOAD_DELAY_MS);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        handler.post(() -> {
            if (listener != null) listener.onRewarded();
        });
        handler.post(() -> {
            if (listener != null) listener.onRewardedVideoAdClosed();
        });
    }
}
