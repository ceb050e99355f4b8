// Stand-in for the StartApp ad SDK, which is not served: there is no ad service to set up.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    /** No ad network is reached, so there is nothing to register the app id with. */
    public static void init(Context context, String appId, boolean returnAdsEnabled) {
    }
}
