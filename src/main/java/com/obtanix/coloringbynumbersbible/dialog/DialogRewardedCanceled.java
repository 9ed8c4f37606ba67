/*
 * Tells the user that a rewarded video closed early paid nothing. The message is picked by the
 * RewardedType set through the builder-style setter before show.
 */
package com.obtanix.coloringbynumbersbible.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.obtanix.coloringbynumbersbible.R;
import com.obtanix.coloringbynumbersbible.rewarded.RewardedType;

/**
 * Says that a video closed early paid nothing, and what it would have paid.
 */
public class DialogRewardedCanceled {
    /**
     * Defaults to HINT, so a dialog shown without setRewardedType uses the hints message.
     */
    private RewardedType rewardedType = RewardedType.HINT;

    public static DialogRewardedCanceled createDialog() {
        return new DialogRewardedCanceled();
    }

    /**
     * Returns this, so a call can read createDialog().setRewardedType(t).show(activity).
     */
    public DialogRewardedCanceled setRewardedType(RewardedType rewardedType) {
        this.rewardedType = rewardedType;
        return this;
    }

    public void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(rewardedType == RewardedType.PICTURE_OPEN ? R.string.rewarded_canceled_picture : R.string.rewarded_canceled_hints)
                .setPositiveButton(R.string.dialog_close, null)
                .show();
    }
}
