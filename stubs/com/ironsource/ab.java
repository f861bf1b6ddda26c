/* Stand-in for an ironSource SDK class (shrunk name ab): holds its helper ab$a in the static field a, and logs the start call. */
package com.ironsource;

import android.content.Context;
import android.util.Log;

import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;

public class ab {
    public static ab$a a = new ab$a();

    public static void d(Context context, LevelPlayInitRequest request, LevelPlayInitListener listener) {
        Log.i("ab", "d(" + context + ", " + request + ", " + listener + ")");
    }
}
