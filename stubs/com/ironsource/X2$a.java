/* Stand-in for an ad SDK view helper: only the call that TaggedTaskRunnable makes, which logs itself. */
package com.ironsource;

import android.util.Log;
import android.view.View;

public class X2$a {
    public static void b(X2 owner, View parent, View child) {
        Log.i("X2$a", "b(" + owner + ", " + parent + ", " + child + ")");
    }
}
