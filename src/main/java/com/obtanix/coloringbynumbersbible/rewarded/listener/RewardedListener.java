package com.obtanix.coloringbynumbersbible.rewarded.listener;

import com.obtanix.coloringbynumbersbible.rewarded.RewardedType;

public interface RewardedListener {
    void onRewardedVideoLoaded(RewardedType type);

    void onRewardedComplete(RewardedType type);

    /**
     * The video is about to be shown.
     */
    void showRewardedDialog(RewardedType type);

    /**
     * The video was closed before it paid its reward.
     */
    void showCanceledRewardedDialog(RewardedType type);

    void showVideoNotReadyDialog(RewardedType type);
}
