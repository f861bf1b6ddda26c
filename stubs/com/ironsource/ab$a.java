/* Stand-in for an ironSource SDK helper (shrunk name ab$a): logs the calls that it receives. */
package com.ironsource;

import android.content.Context;
import android.util.Log;

import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;

public class ab$a {
    public void b(LevelPlayInitRequest request, Qd settings, Context context, i5_2 config, LevelPlayInitListener listener) {
        Log.i("ab$a", "b(" + request + ", " + settings + ", " + context + ", " + config + ", " + listener + ")");
    }

    public static void c(LevelPlayInitListener listener, i5_2 config, Sd result) {
        Log.i("ab$a", "c(" + listener + ", " + config + ", " + result + ")");
    }
}
