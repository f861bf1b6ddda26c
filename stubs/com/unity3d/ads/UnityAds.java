/* Stand-in for an ad SDK entry class: only its nested error types that TaggedTaskRunnable hands on. */
package com.unity3d.ads;

public class UnityAds {
    public static class UnityAdsLoadError {
    }

    public static class UnityAdsInitializationError {
    }
}
