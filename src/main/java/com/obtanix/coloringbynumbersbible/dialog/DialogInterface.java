/*
 * Two callbacks, one for each button of a two-button dialog.
 */
package com.obtanix.coloringbynumbersbible.dialog;

public interface DialogInterface {
    void onPositiveClick();

    void onNegativeClick();
}
