/*
 * Fails a call: every method throws.
 */
package errors;

public final class Errors {
    private Errors() {
    }

    /**
     * Declared void, so a caller's compiler does not know that the call never returns.
     */
    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }
}
