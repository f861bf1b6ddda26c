/* Stand-in for the LevelPlay SDK's init request. */
package com.unity3d.mediation;

public class LevelPlayInitRequest {
}
