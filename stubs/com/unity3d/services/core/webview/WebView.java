/* Stand-in for an ad SDK web view: only the call that TaggedTaskRunnable makes, which logs itself. */
package com.unity3d.services.core.webview;

import android.util.Log;
import android.webkit.ValueCallback;

public class WebView {
    public static void b(WebView view, String script, ValueCallback callback) {
        Log.i("WebView", "b(" + view + ", " + script + ", " + callback + ")");
    }
}
