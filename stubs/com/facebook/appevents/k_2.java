// Stand-in for the Facebook SDK's app event store: persisting logs itself.
package com.facebook.appevents;

import android.util.Log;

public final class k_2 {
    public static void m(f_2 events) {
        Log.i("k_2", "m(" + events + ")");
    }
}
