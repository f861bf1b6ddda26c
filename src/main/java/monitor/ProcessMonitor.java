/*
 * Watches this process for the system's "not responding" state. Each new state is logged once
 * and kept in lastReport.
 */
package monitor;

import android.app.ActivityManager;
import android.os.Process;
import android.util.Log;

import java.util.List;

public final class ProcessMonitor {
    public static volatile String lastReport;

    public static void check(ActivityManager activityManager) {
        final List<ActivityManager.ProcessErrorStateInfo> states = activityManager.getProcessesInErrorState();
        if (states == null) {
            return;
        }
        for (ActivityManager.ProcessErrorStateInfo state : states) {
            if (state.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING && state.pid == Process.myPid()) {
                final String report = state.shortMsg + "\n" + state.longMsg;
                // A state stays listed over many checks, so only a changed one is reported.
                if (!report.equals(lastReport)) {
                    lastReport = report;
                    Log.w("ProcessMonitor", "Not responding: " + report);
                }
                return;
            }
        }
    }
}
