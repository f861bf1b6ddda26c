/* Stand-in for the Facebook SDK's custom tab login handler: its calls only log themselves. */
package com.facebook.login;

import android.os.Bundle;
import android.util.Log;

import com.facebook.s_2;

public class CustomTabLoginMethodHandler {
    public void i(Bundle values, LoginClient.Request request) {
        Log.i("CustomTabLoginMethodHandler", "i(" + values + ", " + request + ")");
    }

    public void p(LoginClient.Request request, Bundle values, s_2 error) {
        Log.i("CustomTabLoginMethodHandler", "p(" + request + ", " + values + ", " + error + ")");
    }
}
