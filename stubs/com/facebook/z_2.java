/* Stand-in for the Facebook SDK's settings (shrunk name z_2): the app it was set up with, the Graph domain and version, and the background executor. */
package com.facebook;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class z_2 {
    public static volatile Context applicationContext;
    public static volatile String applicationId;
    public static volatile String t = "facebook.com";
    // Daemon threads, so an idle pool does not keep the process alive.
    public static Executor executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "z_2");
        thread.setDaemon(true);
        return thread;
    });

    public static Context a() {
        return applicationContext;
    }

    public static String b() {
        return applicationId;
    }

    public static Executor c() {
        return executor;
    }

    // The Graph API version that dialog paths start with.
    public static String d() {
        return "v17.0";
    }
}
