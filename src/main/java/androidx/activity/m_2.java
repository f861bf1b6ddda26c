/*
 * Builds vibration attributes that mark a vibration as touch feedback.
 */
package androidx.activity;

import android.os.VibrationAttributes;

public abstract class m_2 {
    public static VibrationAttributes l() {
        return VibrationAttributes.createForUsage(VibrationAttributes.USAGE_TOUCH);
    }
}
