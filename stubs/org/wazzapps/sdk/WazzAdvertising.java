// Stand-in for the Wazz SDK, which no registry serves. It shows nothing: loadAd makes one ad
// ready, showAd uses it up and tells the activity that the ad was closed.
package org.wazzapps.sdk;

import org.wazzapps.sdk.advertising.AdCloseDelegate;

public class WazzAdvertising {

    private final WazzTrackedActivity activity;
    private boolean ready;

    public WazzAdvertising(WazzTrackedActivity activity) {
        this.activity = activity;
    }

    public void loadAd() {
        ready = true;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd() {
        if (!ready)
            return;
        ready = false;
        if (activity instanceof AdCloseDelegate)
            ((AdCloseDelegate) activity).onAdClosed();
    }
}
