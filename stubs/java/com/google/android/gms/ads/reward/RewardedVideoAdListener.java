/*
 * Stand-in for the Google Mobile Ads SDK rewarded video listener.
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewarded();

    void onRewardedVideoAdClosed();
}
