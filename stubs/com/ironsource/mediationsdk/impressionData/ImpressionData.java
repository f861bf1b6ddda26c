/* Stand-in for an ad SDK impression record: a type that TaggedTaskRunnable hands on; no members here. */
package com.ironsource.mediationsdk.impressionData;

public class ImpressionData {
}
