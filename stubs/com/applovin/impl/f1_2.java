/* Stand-in for an AppLovin SDK class (shrunk name f1_2): logs the call that it receives. */
package com.applovin.impl;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class f1_2 {
    public static void a(f1_2 owner, View view, FrameLayout container, ViewTreeObserver observer, a9_2 listener) {
        Log.i("f1_2", "a(" + owner + ", " + view + ", " + container + ", " + observer + ", " + listener + ")");
    }
}
