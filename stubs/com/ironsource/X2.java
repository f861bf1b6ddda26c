/* Stand-in for an ad SDK view class: a type that TaggedTaskRunnable hands on; no members here. */
package com.ironsource;

public class X2 {
}
