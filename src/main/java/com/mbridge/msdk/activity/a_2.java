/*
 * Reads this app's process exit records from the system.
 */
package com.mbridge.msdk.activity;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;

import java.util.List;

public abstract class a_2 {
    public static List<ApplicationExitInfo> f(ActivityManager manager) {
        // A null package means the caller's own; pid 0 and maxNum 0 ask for every record.
        return manager.getHistoricalProcessExitReasons(null, 0, 0);
    }
}
