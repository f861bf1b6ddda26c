// Stand-in for the Facebook SDK's attribution info; DispatchTask's rule loading stops when e is set.
package com.facebook.internal;

public class d_2 {
    public boolean e;
}
