// Stand-in for the Facebook SDK's key of pending app events; a is the app id.
package com.facebook.appevents;

public class b_2 {
    public final String a;

    public b_2(String a) {
        this.a = a;
    }
}
