/* Stand-in for the Facebook SDK's service exception: an s_2 that carries the request's error. */
package com.facebook;

public class a0_2 extends s_2 {
    public final FacebookRequestError b;

    public a0_2(FacebookRequestError error, String message) {
        super(message);
        this.b = error;
    }
}
