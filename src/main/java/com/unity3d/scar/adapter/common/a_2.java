/*
 * Error raised when an ad is shown before its placement has loaded; its domain is GMA.
 */
package com.unity3d.scar.adapter.common;

public final class a_2 extends h_2 {
    public a_2(Enum code, String message, Object[] params) {
        super(code, message, params);
    }

    public static a_2 a(p7.b_2 adRequest) {
        String message = c1.a_2.k("Cannot show ad that is not loaded for placement ", adRequest.a);
        // The parameters carry both request fields and the built message.
        return new a_2(b_2.AD_NOT_LOADED_ERROR, message, new Object[]{adRequest.a, adRequest.b, message});
    }

    @Override
    public String getDomain() {
        return "GMA";
    }
}
