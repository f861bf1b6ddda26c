/* Stand-in for an ad SDK log entry: a type that TaggedTaskRunnable hands on; no members here. */
package com.vungle.ads.internal.util;

public class LogEntry {
}
