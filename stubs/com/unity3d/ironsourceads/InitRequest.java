/* Stand-in for an ad SDK init request: a type that TaggedTaskRunnable hands on; no members here. */
package com.unity3d.ironsourceads;

public class InitRequest {
}
