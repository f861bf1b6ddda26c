// Stand-in for the Facebook SDK's gatekeeper: no server here, so every gate answers its default.
package com.facebook.internal;

public final class y_2 {
    public static boolean b(String name, String applicationId, boolean defaultValue) {
        return defaultValue;
    }
}
