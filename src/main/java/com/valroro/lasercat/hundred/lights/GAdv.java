/*
 * Wraps one interstitial ad: the constructor sets its unit id from a string resource and starts a
 * load, and showAD shows the ad only when loaded, then always requests another so the next call
 * has one ready.
 */
package com.valroro.lasercat.hundred.lights;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The second interstitial network, shown when the Wazz ad is not ready.
 */
public class GAdv {

    private InterstitialAd interstitial;

    public GAdv(Activity activity) {
        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(activity.getString(R.string.interstitial));
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    public void showAD(int type) {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
        interstitial.loadAd(new AdRequest.Builder().build());
    }
}
