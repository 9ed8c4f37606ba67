/*
 * Tells the user that no rewarded video has loaded yet, with a single close button.
 */
package com.obtanix.coloringbynumbersbible.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.obtanix.coloringbynumbersbible.R;

/**
 * Says that no video is ready yet.
 */
public class DialogRewardedNotReady {
    /**
     * Each call makes a new instance; it holds no state, so nothing is shared between showings.
     */
    public static DialogRewardedNotReady createDialog() {
        return new DialogRewardedNotReady();
    }

    public void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.rewarded_not_ready)
                .setPositiveButton(R.string.dialog_close, null)
                .show();
    }
}
