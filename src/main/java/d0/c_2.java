/*
 * Holds a non-empty string id and compares by that id alone.
 */
package d0;

import android.os.Build;
import android.text.TextUtils;

import c0.g_2;

public final class c_2 {
    public final String a;

    public c_2(String id) {
        if (TextUtils.isEmpty(id)) {
            f6.b_2.q("id cannot be empty");
            // Throwing null raises a NullPointerException, so an empty or null id never builds an
            // instance.
            throw null;
        }
        this.a = id;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Only on API 29 and up; the returned value is discarded.
            g_2.a(id);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || c_2.class != obj.getClass()) {
            return false;
        }
        String otherId = ((c_2) obj).a;
        String id = this.a;
        if (id == null) {
            return otherId == null;
        }
        return id.equals(otherId);
    }

    @Override
    public final int hashCode() {
        String id = this.a;
        return 31 + (id == null ? 0 : id.hashCode());
    }

    @Override
    public final String toString() {
        // Shows only the length, e.g. id "abc" prints LocusIdCompat[3_chars].
        return "LocusIdCompat[" + (this.a.length() + "_chars") + "]";
    }
}
