/* Stand-in for the Facebook SDK's request error: its code, type and message. */
package com.facebook;

public class FacebookRequestError {
    // The error code.
    public final int d;
    // The error type.
    public final String b;
    private final String message;

    public FacebookRequestError(int code, String type, String message) {
        this.d = code;
        this.b = type;
        this.message = message;
    }

    // The error message.
    public String a() {
        return message;
    }
}
