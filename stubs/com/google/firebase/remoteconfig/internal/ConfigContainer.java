/* Stand-in for a remote config container: a type that TaggedTaskRunnable hands on; no members here. */
package com.google.firebase.remoteconfig.internal;

public class ConfigContainer {
}
