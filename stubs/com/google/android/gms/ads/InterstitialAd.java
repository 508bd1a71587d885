// Stand-in for Google Mobile Ads, whose SDK is not served here. It shows nothing: loadAd makes
// the ad loaded and show uses it up.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    // The stand-in serves every ad unit alike.
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
