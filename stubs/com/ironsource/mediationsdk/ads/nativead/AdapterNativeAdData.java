/* Stand-in for an ad SDK native ad data class: a type that TaggedTaskRunnable hands on; no members here. */
package com.ironsource.mediationsdk.ads.nativead;

public class AdapterNativeAdData {
}
