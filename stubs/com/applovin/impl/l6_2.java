/* Stand-in for an AppLovin SDK class (shrunk name l6_2): logs the call that it receives. */
package com.applovin.impl;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAdFormat;

public class l6_2 {
    public static void e(l6_2 owner, String adUnitId, c3_2 adapter, Activity activity, MaxAdFormat format) {
        Log.i("l6_2", "e(" + owner + ", " + adUnitId + ", " + adapter + ", " + activity + ", " + format + ")");
    }
}
