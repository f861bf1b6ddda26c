/* Stand-in for an ad SDK callback class: only the call that TaggedTaskRunnable makes, which logs itself. */
package com.ironsource;

import android.util.Log;

public class Q1$c {
    public static void b(Q1 owner, String name, Q1.d_2 value) {
        Log.i("Q1$c", "b(" + owner + ", " + name + ", " + value + ")");
    }
}
