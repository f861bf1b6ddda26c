// Stand-in for the Facebook SDK's lookup of attribution info: it finds none.
package com.facebook.internal;

import android.content.Context;

public final class j_2 {
    public static d_2 b(Context context) {
        return null;
    }
}
