/* Stand-in for the Facebook SDK's native app login handler: its calls only log themselves. */
package com.facebook.login;

import android.os.Bundle;
import android.util.Log;

public class NativeAppLoginMethodHandler {
    // Reads the login result from the bundle; an s_2 says it holds an error.
    public void i(Bundle values, LoginClient.Request request) {
        Log.i("NativeAppLoginMethodHandler", "i(" + values + ", " + request + ")");
    }

    // Finishes the login with the result bundle.
    public void o(Bundle values, LoginClient.Request request) {
        Log.i("NativeAppLoginMethodHandler", "o(" + values + ", " + request + ")");
    }

    // Finishes the login with an error: its code (null when unknown), message and type.
    public void n(LoginClient.Request request, Integer code, String message, String type) {
        Log.i("NativeAppLoginMethodHandler", "n(" + request + ", " + code + ", " + message + ", " + type + ")");
    }
}
