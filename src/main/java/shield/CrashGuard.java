/*
 * Keeps a failing component from running again: handleThrowable records the failure and adds the
 * component to disabledTargets, and each guarded branch returns early while it is there.
 */
package shield;

import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class CrashGuard {
    public static final Set<Object> disabledTargets = Collections.synchronizedSet(new HashSet<>());

    private CrashGuard() {
    }

    public static void handleThrowable(Object target, Throwable t) {
        disabledTargets.add(target);
        Log.e("CrashGuard", "Disabled " + target + " after a failure", t);
    }
}
