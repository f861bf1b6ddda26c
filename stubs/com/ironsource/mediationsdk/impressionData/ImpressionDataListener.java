/* Stand-in for an ad SDK impression listener: a type that TaggedTaskRunnable hands on; no members here. */
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
}
