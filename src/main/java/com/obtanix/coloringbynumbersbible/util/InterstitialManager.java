/*
 * App-wide singleton that holds one interstitial ad built on the application context. Creating it
 * starts the first load, and its listener loads again after each close. showInterstitial shows
 * only an ad that is already loaded.
 */
package com.obtanix.coloringbynumbersbible.util;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.obtanix.coloringbynumbersbible.MyApplication;

/**
 * Keeps one interstitial loaded: it is requested at start and again after each one closes.
 */
public class InterstitialManager {
    private static InterstitialManager instance;

    private final InterstitialAd interstitialAd;

    private InterstitialManager(Context context) {
        // Uses the application context so the singleton keeps no activity alive.
        interstitialAd = new InterstitialAd(context.getApplicationContext());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                load();
            }
        });
        load();
    }

    public static synchronized InterstitialManager getInstance(Context context) {
        if (instance == null) instance = new InterstitialManager(context);
        return instance;
    }

    private void load() {
        interstitialAd.loadAd(MyApplication.getInstance().getAdRequest());
    }

    public void showInterstitial() {
        // Does nothing when no ad is loaded, so callers need not check first.
        if (interstitialAd.isLoaded()) interstitialAd.show();
    }
}
