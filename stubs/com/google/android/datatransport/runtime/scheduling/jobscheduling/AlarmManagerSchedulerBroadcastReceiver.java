// Stand-in for Google's data transport alarm receiver: only the static field DispatchTask reads.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

public class AlarmManagerSchedulerBroadcastReceiver {
    public static int a;
}
