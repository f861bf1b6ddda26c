/* Stand-in for the Facebook SDK's native app login handler: its calls only log themselves. */
package com.facebook.login;

import android.os.Bundle;
import android.util.Log;

public class NativeAppLoginMethodHandler {
    public void i(Bundle values, LoginClient.Request request) {
        Log.i("NativeAppLoginMethodHandler", "i(" + values + ", " + request + ")");
    }

    public void o(Bundle values, LoginClient.Request request) {
        Log.i("NativeAppLoginMethodHandler", "o(" + values + ", " + request + ")");
    }

    public void n(LoginClient.Request request, Integer code, String message, String type) {
        Log.i("NativeAppLoginMethodHandler", "n(" + request + ", " + code + ", " + message + ", " + type + ")");
    }
}
