/* Stand-in for an ad SDK banner class: only the call that TaggedTaskRunnable makes, which logs itself. */
package com.ironsource;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class y2 {
    public static void L(y2 banner, View view, FrameLayout.LayoutParams params) {
        Log.i("y2", "L(" + banner + ", " + view + ", " + params + ")");
    }
}
