// Stand-in for an AppLovin SDK job: it logs itself.
package com.applovin.impl;

import android.util.Log;

public final class t7_2 {
    public static void c() {
        Log.i("t7_2", "c()");
    }
}
