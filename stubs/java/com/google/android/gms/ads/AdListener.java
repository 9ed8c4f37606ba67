/*
 * Stand-in for the Google Mobile Ads SDK ad listener: the callbacks an interstitial reports.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
