// Stand-in for the Facebook SDK's feature switch: no gatekeeper here turns a feature off.
package com.facebook.internal;

public final class w_2 {
    public static boolean b(u_2 feature) {
        return true;
    }
}
