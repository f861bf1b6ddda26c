/* Stand-in for an ad SDK placement: a type that TaggedTaskRunnable hands on; no members here. */
package com.vungle.ads.internal.model;

public class Placement {
}
