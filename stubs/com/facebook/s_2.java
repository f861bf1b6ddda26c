/* Stand-in for the Facebook SDK's exception (shrunk name s_2): a message, or a message and a cause. */
package com.facebook;

public class s_2 extends RuntimeException {
    public s_2(String message) {
        super(message);
    }

    public s_2(String message, Throwable cause) {
        super(message, cause);
    }
}
