// Stand-in for an ironSource SDK job: it logs itself.
package com.ironsource;

import android.util.Log;

public final class ee {
    public static void g() {
        Log.i("ee", "g()");
    }
}
