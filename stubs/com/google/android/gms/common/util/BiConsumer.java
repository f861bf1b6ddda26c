/* Stand-in for the play services two-argument consumer. */
package com.google.android.gms.common.util;

public interface BiConsumer<T, U> {
    void accept(T first, U second);
}
