/*
 * Offers the remove-ads purchase in a dialog. The buy button passes the product id, read from a
 * string resource, to the billing processor; the dialog never sees the result of the purchase.
 */
package com.obtanix.coloringbynumbersbible.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.obtanix.coloringbynumbersbible.R;

/**
 * Offers the no-ads purchase; buying goes through the store.
 */
public class DialogPurchase {
    /**
     * The cancel button has no listener, so it only closes the dialog. Nothing is stored, so the
     * offer can be shown again at any time.
     */
    public static void showDialog(Activity activity, BillingProcessor billingProcessor) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.purchase_title)
                .setMessage(R.string.purchase_message)
                .setPositiveButton(R.string.purchase_buy, (dialog, which) ->
                        billingProcessor.purchase(activity, activity.getString(R.string.PURCHASE_NO_AD)))
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }
}
