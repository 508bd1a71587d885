// Stand-in for the Wazz SDK, which no registry serves: only what this app calls.
package org.wazzapps.sdk;

import android.content.Context;

public interface WazzTrackedActivity {
    Context getContext();

    String getActivityName();
}
