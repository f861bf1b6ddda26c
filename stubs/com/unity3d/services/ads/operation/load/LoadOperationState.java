/* Stand-in for an ad SDK load operation: only the call that TaggedTaskRunnable makes, which logs itself. */
package com.unity3d.services.ads.operation.load;

import android.util.Log;
import com.unity3d.ads.UnityAds;

public class LoadOperationState {
    public static void b(LoadOperationState state, UnityAds.UnityAdsLoadError error, String message) {
        Log.i("LoadOperationState", "b(" + state + ", " + error + ", " + message + ")");
    }
}
