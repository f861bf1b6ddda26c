/*
 * Static one-line helpers that each forward to one platform call: setting a video player view's
 * audio focus request, converting java.time values, and writing a configuration's color mode or a
 * text view's font variation settings.
 */
package com.zenbevio.androidnotifications;

import android.content.res.Configuration;
import android.media.AudioManager;
import android.widget.TextView;

import com.unity3d.services.ads.video.VideoPlayerView;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public abstract class h_2
{
    public static void D(VideoPlayerView self) {
        self.setAudioFocusRequest(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * ISO_LOCAL_DATE prints only the year-month-day date, so any time-of-day part of the value is
     * dropped.
     */
    public static String h(LocalDateTime dt) {
        return dt.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    public static OffsetDateTime r(Instant instant) {
        return instant.atOffset(ZoneOffset.UTC);
    }

    public static void w(Configuration self, int colorMode) {
        self.colorMode = colorMode;
    }

    public static void y(TextView textView, String settings) {
        textView.setFontVariationSettings(settings);
    }

    public static void z(VideoPlayerView self) {
        self.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
    }
}
