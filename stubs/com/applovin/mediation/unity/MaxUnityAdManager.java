/* Stand-in for the AppLovin MAX Unity plug-in's ad manager: logs the calls that it receives. */
package com.applovin.mediation.unity;

import android.graphics.Point;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;

/**
 * Each method here only logs its arguments and acts on no ad.
 */
public class MaxUnityAdManager {
    public static void d(MaxUnityAdManager owner, MaxAdFormat format, String adUnitId, Object value, String key) {
        Log.i("MaxUnityAdManager", "d(" + owner + ", " + format + ", " + adUnitId + ", " + value + ", " + key + ")");
    }

    public static void G(MaxUnityAdManager manager, MaxAd ad, MaxError error) {
        Log.i("MaxUnityAdManager", "G(" + manager + ", " + ad + ", " + error + ")");
    }

    public static void h(MaxUnityAdManager owner, MaxAdFormat format, String adUnitId, String position, Point offset) {
        Log.i("MaxUnityAdManager", "h(" + owner + ", " + format + ", " + adUnitId + ", " + position + ", " + offset + ")");
    }

    public static void w(MaxUnityAdManager owner, MaxAdFormat format, String adUnitId, String key, String value) {
        Log.i("MaxUnityAdManager", "w(" + owner + ", " + format + ", " + adUnitId + ", " + key + ", " + value + ")");
    }
}
