/*
 * Reports a fault that its caller has already dealt with: it is logged, never thrown.
 */
package logging;

import android.util.Log;

public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void report(String message) {
        Log.e("ErrorLogger", message);
    }
}
