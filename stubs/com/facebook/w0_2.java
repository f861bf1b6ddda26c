// Stand-in for the Facebook SDK's user settings: whether app events may be logged.
package com.facebook;

public final class w0_2 {
    // Off unless the user's settings allow it.
    public static volatile boolean a;

    public static boolean c() {
        return a;
    }
}
