/*
 * Single place where RewardedCore is made, since its constructor is package-private. Each call
 * builds a new ad and starts loading it.
 */
package com.obtanix.coloringbynumbersbible.rewarded;

import android.app.Activity;

import com.obtanix.coloringbynumbersbible.rewarded.listener.RewardedListener;

public class RewardedFactory {
    public static RewardedCore getRewarded(Activity activity, RewardedListener listener, RewardedType type) {
        return new RewardedCore(activity, listener, type);
    }
}
