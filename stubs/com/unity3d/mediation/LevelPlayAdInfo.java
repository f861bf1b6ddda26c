/* Stand-in for an ad mediation SDK ad info: a type that TaggedTaskRunnable hands on; no members here. */
package com.unity3d.mediation;

public class LevelPlayAdInfo {
}
