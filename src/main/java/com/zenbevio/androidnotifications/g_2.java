/*
 * Static helpers that each call one platform setter: show the big picture when collapsed, and mark
 * a job as expedited.
 */
package com.zenbevio.androidnotifications;

import android.app.Notification;
import android.app.job.JobInfo;

public abstract class g_2 {
    public static void g(Notification.BigPictureStyle bigPictureStyle, boolean collapsed) {
        bigPictureStyle.showBigPictureWhenCollapsed(collapsed);
    }

    public static void h(JobInfo.Builder builder) {
        builder.setExpedited(true);
    }
}
