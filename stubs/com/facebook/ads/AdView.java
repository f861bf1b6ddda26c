// Stand-in for the Audience Network banner view: it logs the configuration changes handed to it.
package com.facebook.ads;

import android.content.res.Configuration;
import android.util.Log;

public class AdView {
    // The view's own onConfigurationChanged, reached from its parent API.
    public static void access$001(AdView view, Configuration newConfig) {
        Log.i("AdView", "onConfigurationChanged(" + newConfig + ")");
    }
}
