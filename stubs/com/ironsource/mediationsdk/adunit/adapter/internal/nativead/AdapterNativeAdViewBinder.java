/* Stand-in for an ad SDK native ad view binder: a type that TaggedTaskRunnable hands on; no members here. */
package com.ironsource.mediationsdk.adunit.adapter.internal.nativead;

public class AdapterNativeAdViewBinder {
}
