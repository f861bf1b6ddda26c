/*
 * Makes a boundary object's peer when the boundary first asks for it: mode 5 makes the
 * ReplyProxy over a JavaScript reply boundary.
 */
package com.facebook;

import java.util.concurrent.Callable;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

import app.bridge.ReplyProxy;

public final class w_2 implements Callable<Object> {
    public final Object a;
    public final int b;

    public w_2(Object boundary, int mode) {
        this.a = boundary;
        this.b = mode;
    }

    @Override
    public final Object call() {
        return new ReplyProxy((JsReplyProxyBoundaryInterface) a);
    }
}
