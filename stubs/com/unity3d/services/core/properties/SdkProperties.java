/* Stand-in for an ad SDK properties class: only the call that TaggedTaskRunnable makes, which logs itself. */
package com.unity3d.services.core.properties;

import android.util.Log;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

public class SdkProperties {
    public static void a(IUnityAdsInitializationListener listener, UnityAds.UnityAdsInitializationError error, String message) {
        Log.i("SdkProperties", "a(" + listener + ", " + error + ", " + message + ")");
    }
}
