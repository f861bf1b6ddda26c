/* Stand-in for an ad SDK web client: only the calls that TaggedTaskRunnable makes, which log themselves. */
package com.vungle.ads.internal.ui;

import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

public class VungleWebClient {
    public static void d(VungleWebClient client, WebView view, String script) {
        Log.i("VungleWebClient", "d(" + client + ", " + view + ", " + script + ")");
    }

    public static void c(VungleWebClient client, Handler handler, WebView view) {
        Log.i("VungleWebClient", "c(" + client + ", " + handler + ", " + view + ")");
    }
}
