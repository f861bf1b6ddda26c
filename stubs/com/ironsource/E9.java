/* Stand-in for an ad SDK class that starts its SDK: only the call that TaggedTaskRunnable makes, which logs itself. */
package com.ironsource;

import android.content.Context;
import android.util.Log;
import com.unity3d.ironsourceads.InitListener;
import com.unity3d.ironsourceads.InitRequest;

public class E9 {
    public static void d(InitRequest request, Context context, InitListener listener) {
        Log.i("E9", "d(" + request + ", " + context + ", " + listener + ")");
    }
}
