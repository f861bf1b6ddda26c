/*
 * Logs a failed precondition; the caller decides what happens next.
 */
package f6;

import android.util.Log;

public abstract class b_2 {
    public static void q(String message) {
        Log.e("b_2", message);
    }
}
