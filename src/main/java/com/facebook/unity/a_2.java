/*
 * Logs a failure that the caller answers with null.
 */
package com.facebook.unity;

import android.util.Log;

public abstract class a_2 {
    public static void j(Object subject, String message) {
        Log.e("a_2", message + subject);
    }

    public static void k(String message) {
        Log.e("a_2", message);
    }
}
