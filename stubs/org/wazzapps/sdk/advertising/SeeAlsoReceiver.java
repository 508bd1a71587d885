// Stand-in for the Wazz SDK, which no registry serves: only what this app calls.
package org.wazzapps.sdk.advertising;

import android.graphics.Bitmap;

public interface SeeAlsoReceiver {
    void onSeeAlsoReceived(String text, Bitmap image, Runnable clickAction);
}
