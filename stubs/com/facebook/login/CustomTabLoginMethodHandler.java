/* Stand-in for the Facebook SDK's custom tab login handler: its calls only log themselves. */
package com.facebook.login;

import android.os.Bundle;
import android.util.Log;

import com.facebook.s_2;

public class CustomTabLoginMethodHandler {
    // Reads the login result from the bundle; an s_2 says it holds an error.
    public void i(Bundle values, LoginClient.Request request) {
        Log.i("CustomTabLoginMethodHandler", "i(" + values + ", " + request + ")");
    }

    // Finishes the login with the result bundle, or with the error.
    public void p(LoginClient.Request request, Bundle values, s_2 error) {
        Log.i("CustomTabLoginMethodHandler", "p(" + request + ", " + values + ", " + error + ")");
    }
}
