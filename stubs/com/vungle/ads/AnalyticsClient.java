/* Stand-in for an ad SDK analytics client: its calls log themselves. */
package com.vungle.ads;

import android.util.Log;
import com.vungle.ads.internal.protos.Sdk;
import com.vungle.ads.internal.util.LogEntry;

public class AnalyticsClient {
    public static void b() {
        Log.i("AnalyticsClient", "b()");
    }

    public static void c(Sdk.SDKError.Reason reason, String message, LogEntry entry) {
        Log.i("AnalyticsClient", "c(" + reason + ", " + message + ", " + entry + ")");
    }
}
