// Stand-in for a Facebook SDK callback that waits in j0_2.b until DispatchTask's id 7 calls it.
package com.facebook.internal;

public interface i0_2 {
    void a(boolean success);
}
