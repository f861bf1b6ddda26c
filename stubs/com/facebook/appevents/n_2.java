// Stand-in for the Facebook SDK's internal app events logger: it logs the events handed to it.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;
import android.os.Bundle;

public class n_2 {
    public final Context a;
    public final String b;

    public n_2(Context context, String accessToken) {
        this.a = context;
        this.b = accessToken;
    }

    public void h(Bundle parameters, String mask) {
        Log.i("n_2", "h(" + parameters + ", " + mask + ")");
    }
}
