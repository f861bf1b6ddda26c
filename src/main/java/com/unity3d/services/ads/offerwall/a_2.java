/*
 * The window callback proxy's handler (mode 1): every call goes through NativeTouchPlugin to the
 * original callback.
 */
package com.unity3d.services.ads.offerwall;

import android.view.Window;

import com.elvilin.input.NativeTouchPlugin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class a_2 implements InvocationHandler {
    public final Window.Callback a;
    public final int b;

    public a_2(Window.Callback original, int mode) {
        this.a = original;
        this.b = mode;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        return NativeTouchPlugin.invokeTouchProxy(a, proxy, method, args);
    }
}
