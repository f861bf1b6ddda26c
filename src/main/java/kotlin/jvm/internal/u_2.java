/*
 * A mutable reference that a collector writes the value it saw into.
 */
package kotlin.jvm.internal;

public final class u_2 {
    public Object a;
}
