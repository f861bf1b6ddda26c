/* Stand-in for an ad SDK class: only its nested type that TaggedTaskRunnable hands on. */
package com.ironsource;

public class Q1 {
    public static class d_2 {
    }
}
