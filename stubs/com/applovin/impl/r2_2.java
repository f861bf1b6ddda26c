/* Stand-in for an AppLovin SDK class (shrunk name r2_2): logs the call that it receives. */
package com.applovin.impl;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import androidx.lifecycle.o_2;

import com.applovin.sdk.AppLovinAd;

public class r2_2 {
    public static void f(r2_2 owner, o_2 lifecycle, AppLovinAd ad, ViewGroup container, Activity activity) {
        Log.i("r2_2", "f(" + owner + ", " + lifecycle + ", " + ad + ", " + container + ", " + activity + ")");
    }
}
