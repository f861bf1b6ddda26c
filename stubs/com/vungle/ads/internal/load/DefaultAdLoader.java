/* Stand-in for an ad SDK ad loader: a type that TaggedTaskRunnable hands on; no members here. */
package com.vungle.ads.internal.load;

public class DefaultAdLoader {
}
