// Stand-in for the Facebook SDK's Graph request error.
package com.facebook;

public final class FacebookRequestError {
    private final String message;

    public FacebookRequestError(String message) {
        this.message = message;
    }

    // The error's message.
    public String a() {
        return message;
    }
}
