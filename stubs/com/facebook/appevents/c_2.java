// Stand-in for a Facebook SDK app event job: it logs itself.
package com.facebook.appevents;

import android.util.Log;

public final class c_2 {
    public static void a() {
        Log.i("c_2", "a()");
    }
}
