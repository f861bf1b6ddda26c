// Stand-in for the Facebook SDK's app event queue: the pending events, the scheduled flush, a flush that logs itself.
package com.facebook.appevents;

import android.util.Log;

import java.util.concurrent.ScheduledFuture;

public final class j_2 {
    public static volatile f_2 a = new f_2();
    public static volatile ScheduledFuture c;

    public static void d(int reason) {
        Log.i("j_2", "d(" + reason + ")");
    }
}
