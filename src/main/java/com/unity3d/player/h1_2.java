/*
 * Builds a one-shot vibration lasting the given milliseconds at the device's default strength.
 */
package com.unity3d.player;

import android.os.VibrationEffect;

public abstract class h1_2 {
    public static VibrationEffect c(long durationMillis) {
        return VibrationEffect.createOneShot(durationMillis, VibrationEffect.DEFAULT_AMPLITUDE);
    }
}
