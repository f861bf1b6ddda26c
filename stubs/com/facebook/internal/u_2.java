// Stand-in for the Facebook SDK's list of features: only the one DispatchTask asks about.
package com.facebook.internal;

public enum u_2 {
    ModelRequest
}
