/*
 * Wraps a string id in an Android LocusId for the caller.
 */
package c0;

import android.content.LocusId;

public abstract class g_2 {
    public static LocusId a(String id) {
        return new LocusId(id);
    }
}
