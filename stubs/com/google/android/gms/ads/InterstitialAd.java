package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the interstitial ad of an ad network, which is not to be had here: it shows
 * nothing and only logs that it was asked to.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void show() {
        Log.i("InterstitialAd", "stand-in: no ad network, nothing shown");
    }
}
