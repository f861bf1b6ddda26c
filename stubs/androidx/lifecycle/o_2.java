/* Stand-in for an androidx.lifecycle type (shrunk name o_2) that r2_2.f receives. */
package androidx.lifecycle;

public class o_2 {
}
