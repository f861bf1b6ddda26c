/* Stand-in for the ad mediation SDK's ad error: a type that TaggedTaskRunnable hands on; no members here. */
package com.applovin.mediation;

public interface MaxError {
}
