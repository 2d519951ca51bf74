/*
 * Stand-in for the Google Mobile Ads interstitial, which this build cannot have: only the members
 * that the app calls. It never loads an ad, so isLoaded() is always false and nothing is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
