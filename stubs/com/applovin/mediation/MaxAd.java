/* Stand-in for the ad mediation SDK's loaded ad: a type that TaggedTaskRunnable hands on; no members here. */
package com.applovin.mediation;

public interface MaxAd {
}
