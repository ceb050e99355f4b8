// Stand-in for the StartApp ad SDK, which is not served: the ad a listener is told about.
package com.startapp.android.publish.adsCommon;

public abstract class Ad {
}
