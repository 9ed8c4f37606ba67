package com.obtanix.coloringbynumbersbible.util;

import android.app.Activity;

import com.obtanix.coloringbynumbersbible.MyApplication;

/**
 * Settles which ads may be requested before any is. No consent form is part of the app, so no
 * consent to personalised ads is ever given: requests ask for non-personalised ads.
 */
public class ConsentAd {
    public interface ConsentCallback {
        void onConsentInit();
    }

    private final Activity activity;

    public ConsentAd(Activity activity) {
        this.activity = activity;
    }

    public void init(ConsentCallback callback) {
        MyApplication.getInstance().setNPA(true);
        if (!activity.isFinishing()) callback.onConsentInit();
    }
}
