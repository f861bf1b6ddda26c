/* Stand-in for an ad SDK ad class: only the call that TaggedTaskRunnable makes, which logs itself. */
package com.ironsource;

import android.util.Log;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

public class pa {
    public static void m(LevelPlayAdInfo info, LevelPlayAdError error, pa ad) {
        Log.i("pa", "m(" + info + ", " + error + ", " + ad + ")");
    }
}
