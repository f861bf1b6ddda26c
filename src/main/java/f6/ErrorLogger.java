/*
 * Fails a trace parse: every call throws, so a parse stops at its first fault or at the deadline.
 */
package f6;

public abstract class ErrorLogger {
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
