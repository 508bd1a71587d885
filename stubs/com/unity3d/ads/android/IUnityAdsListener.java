// Stand-in for the Unity Ads SDK, which no registry serves: only what this app calls.
package com.unity3d.ads.android;

public interface IUnityAdsListener {
    void onFetchCompleted();

    void onFetchFailed();

    void onShow();

    void onHide();

    void onVideoStarted();

    void onVideoCompleted(String videoId, boolean skipped);
}
