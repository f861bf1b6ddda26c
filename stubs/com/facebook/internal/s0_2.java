// Stand-in for the Facebook SDK's URI helpers: the dialog authority, and a URI built from a Bundle.
package com.facebook.internal;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.z_2;

public final class s0_2 {
    // Dialogs are served from the mobile host of the SDK's domain.
    public static String r() {
        return "m." + z_2.t;
    }

    // An https URI whose query parameters are the Bundle's entries.
    public static Uri b(Bundle parameters, String authority, String path) {
        Uri.Builder builder = new Uri.Builder().scheme("https").authority(authority).path(path);
        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);
            if (value != null) {
                builder.appendQueryParameter(key, String.valueOf(value));
            }
        }
        return builder.build();
    }
}
