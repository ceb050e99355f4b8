// Stand-in for the StartApp ad SDK, which is not served: shows no ad.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.os.Bundle;

public class StartAppAd {

    /** No splash ad is available, so the activity shows at once. */
    public static void showSplash(Activity activity, Bundle savedInstanceState) {
    }

    /** No interstitial ad is available on back, so back goes on as usual. */
    public static void onBackPressed(Activity activity) {
    }
}
