/*
 * Asks the user to rate the app, and "rate" opens the store details page with an ACTION_VIEW
 * intent.
 */
package com.obtanix.coloringbynumbersbible.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.obtanix.coloringbynumbersbible.R;

/**
 * Asks for a rating; "rate" opens the app's store page.
 */
public class DialogRateLike {
    public static void showDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_yes, (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(activity.getString(R.string.market_url_details_prefix) + activity.getPackageName()))))
                .setNegativeButton(R.string.rate_later, null)
                .show();
    }
}
