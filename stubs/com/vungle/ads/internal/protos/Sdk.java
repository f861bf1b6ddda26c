/* Stand-in for an ad SDK message holder: only its nested type that TaggedTaskRunnable hands on. */
package com.vungle.ads.internal.protos;

public class Sdk {
    public static class SDKError {
        public static class Reason {
        }
    }
}
