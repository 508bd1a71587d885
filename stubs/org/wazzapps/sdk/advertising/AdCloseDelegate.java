// Stand-in for the Wazz SDK, which no registry serves: only what this app calls.
package org.wazzapps.sdk.advertising;

public interface AdCloseDelegate {
    void onAdClosed();
}
