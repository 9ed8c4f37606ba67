/*
 * Shows the privacy policy text from string resources in a dialog with a title and a close button.
 */
package com.obtanix.coloringbynumbersbible.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.obtanix.coloringbynumbersbible.R;

/**
 * Shows the privacy policy.
 */
public class PPDialog {
    public static void showDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.pp_title)
                .setMessage(R.string.pp_text)
                .setPositiveButton(R.string.dialog_close, null)
                .show();
    }
}
