/* Stand-in for an ad SDK class: only the call that TaggedTaskRunnable makes, which logs itself. */
package com.ironsource;

import android.util.Log;

public class d3_2 {
    public static void c(d3_2 owner, B9 first, f8_2 second) {
        Log.i("d3_2", "c(" + owner + ", " + first + ", " + second + ")");
    }
}
