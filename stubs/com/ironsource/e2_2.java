/* Stand-in for an ad SDK impression class: only the call that TaggedTaskRunnable makes, which logs itself. */
package com.ironsource;

import android.util.Log;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;

public class e2_2 {
    public static void b(e2_2 owner, ImpressionDataListener listener, ImpressionData data) {
        Log.i("e2_2", "b(" + owner + ", " + listener + ", " + data + ")");
    }
}
