/* Stand-in for the Facebook SDK's small utilities (shrunk name r0): a date from a Bundle, an empty-text check. */
package com.facebook.internal;

import android.os.Bundle;

import java.util.Date;

public final class r0 {
    /** The value under key, in seconds as a number or as text, added to base; null when absent or not a number. */
    public static Date o(Bundle bundle, String key, Date base) {
        Object value = bundle.get(key);
        long seconds;
        if (value instanceof Number) {
            seconds = ((Number) value).longValue();
        } else if (value instanceof String) {
            try {
                seconds = Long.parseLong((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            return null;
        }
        return new Date(base.getTime() + seconds * 1000L);
    }

    public static boolean F(String text) {
        return text == null || text.isEmpty();
    }
}
