/* Stand-in for an ad SDK ad class: only the calls that TaggedTaskRunnable makes, which log themselves. */
package com.ironsource;

import android.app.Activity;
import android.util.Log;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

public class La {
    public static void g(Activity activity, La ad, String placement) {
        Log.i("La", "g(" + activity + ", " + ad + ", " + placement + ")");
    }

    public static void l(La ad, LevelPlayAdError error, LevelPlayAdInfo info) {
        Log.i("La", "l(" + ad + ", " + error + ", " + info + ")");
    }
}
