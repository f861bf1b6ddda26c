/* Stand-in for an ad SDK native ad class: only the call that TaggedTaskRunnable makes, which logs itself. */
package com.ironsource;

import android.util.Log;
import com.ironsource.mediationsdk.ads.nativead.AdapterNativeAdData;
import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder;

public class Kb {
    public static void P(Kb nativeAd, AdapterNativeAdData data, AdapterNativeAdViewBinder binder) {
        Log.i("Kb", "P(" + nativeAd + ", " + data + ", " + binder + ")");
    }
}
