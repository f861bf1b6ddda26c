/* Stand-in for an ad SDK metadata callback: only the call that TaggedTaskRunnable makes, which logs itself. */
package com.vungle.ads.internal.load;

import android.util.Log;
import com.vungle.ads.internal.model.Placement;
import com.vungle.ads.internal.network.Response;

public class DefaultAdLoader$fetchAdMetadata$1 {
    public static void b(DefaultAdLoader loader, Placement placement, Response response) {
        Log.i("DefaultAdLoader$fetchAdMetadata$1", "b(" + loader + ", " + placement + ", " + response + ")");
    }
}
