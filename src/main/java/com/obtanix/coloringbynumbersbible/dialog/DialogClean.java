/*
 * Asks a yes or cancel question before the picture is cleaned and passes the choice to the
 * caller's DialogInterface. The dialog does no cleaning itself.
 */
package com.obtanix.coloringbynumbersbible.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.obtanix.coloringbynumbersbible.R;

/**
 * Asks before the picture is cleaned.
 */
public class DialogClean {
    /**
     * Each button calls exactly one callback. Closing the dialog with back or an outside touch
     * calls neither.
     */
    public static void showDialog(Activity activity, DialogInterface dialogInterface) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.clean_question)
                .setPositiveButton(R.string.clean_yes, (dialog, which) -> dialogInterface.onPositiveClick())
                .setNegativeButton(R.string.dialog_cancel, (dialog, which) -> dialogInterface.onNegativeClick())
                .show();
    }
}
