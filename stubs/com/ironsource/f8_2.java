/* Stand-in for an ad SDK class: a type that TaggedTaskRunnable hands on; no members here. */
package com.ironsource;

public class f8_2 {
}
