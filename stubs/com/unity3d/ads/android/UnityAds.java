// Stand-in for the Unity Ads SDK, which no registry serves. It plays no video: once init has
// been given a listener an ad can show, and show reports a whole, unskipped video to the
// current listener.
package com.unity3d.ads.android;

import android.app.Activity;

public class UnityAds {

    private static Activity activity;
    private static String gameId;
    private static IUnityAdsListener listener;

    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        UnityAds.activity = activity;
        UnityAds.gameId = gameId;
        UnityAds.listener = listener;
    }

    public static void changeActivity(Activity activity) {
        UnityAds.activity = activity;
    }

    public static void setListener(IUnityAdsListener listener) {
        UnityAds.listener = listener;
    }

    // The stand-in has no debug or test mode to switch.
    public static void setDebugMode(boolean debug) {
    }

    public static void setTestMode(boolean test) {
    }

    public static boolean canShow() {
        return listener != null;
    }

    public static boolean canShowAds() {
        return activity != null;
    }

    public static void show() {
        if (!canShow())
            return;
        listener.onShow();
        listener.onVideoStarted();
        listener.onVideoCompleted(gameId, false);
        listener.onHide();
    }
}
