/*
 * Calls small static helpers in g_2 and h_2 on real Android objects under Robolectric, and checks
 * the field or setting each one leaves behind. It also checks the app's version code.
 */
package com.zenbevio.androidnotifications;

import static org.junit.Assert.*;

import android.app.Notification;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.time.LocalDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void helpersSetWhatTheirCommentsSay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // 798 is read from the package as Robolectric loads it, so this line fails whenever the
        // build's version code changes.
        assertEquals(798, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode());
        Notification.BigPictureStyle style = new Notification.BigPictureStyle();
        g_2.g(style, true);
        // A style writes its extras only when the builder builds, so the flag is checked on the
        // built notification.
        Notification notification = new Notification.Builder(context, "c").setSmallIcon(android.R.drawable.star_on).setStyle(style).build();
        assertTrue(notification.extras.getBoolean(Notification.EXTRA_SHOW_BIG_PICTURE_WHEN_COLLAPSED));
        JobInfo.Builder job = new JobInfo.Builder(1, new ComponentName(context, "Job"));
        g_2.h(job);
        assertTrue(job.build().isExpedited());

        // A time one minute before midnight still formats as that same day, and the expected
        // string has no time part.
        assertEquals("2024-03-05", h_2.h(LocalDateTime.of(2024, 3, 5, 23, 59)));
        // Epoch second 3600 is one hour after the epoch, so a zero offset together with hour 1
        // shows the result is in UTC.
        assertEquals(0, h_2.r(Instant.ofEpochSecond(3600)).getOffset().getTotalSeconds());
        assertEquals(1, h_2.r(Instant.ofEpochSecond(3600)).getHour());
        Configuration configuration = new Configuration();
        h_2.w(configuration, 99);
        assertEquals(99, configuration.colorMode);
        TextView text = new TextView(context);
        h_2.y(text, "'wght' 700");
        assertEquals("'wght' 700", text.getFontVariationSettings());
    }
}
