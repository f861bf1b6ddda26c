/* Stand-in for an ad SDK network response: a type that TaggedTaskRunnable hands on; no members here. */
package com.vungle.ads.internal.network;

public class Response {
}
