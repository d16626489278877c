package com.zennetra.picamera.utils;

import android.content.Context;

import com.zennetra.picamera.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts: dates of millisecond times, and durations.
 */
public class TimeFormatter {

    public static String format(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    public static String format(long timeMillis) {
        return format(timeMillis, "yyyy-MM-dd HH:mm");
    }

    public static String formatTime(long timeMillis, String pattern) {
        return format(timeMillis, pattern);
    }

    /**
     * mm:ss (HH:mm:ss from one hour) of a count of seconds.
     */
    public static String formatSeconds(int seconds) {
        return CommonUtils.formatElapsedTime(seconds);
    }

    /**
     * A wait in seconds as words, e.g. "2 min 5 s".
     */
    public static String formatDuration(Context context, int seconds) {
        int minutes = seconds / 60;
        int rest = seconds % 60;
        if (minutes == 0) {
            return context.getString(R.string.duration_seconds, rest);
        }
        if (rest == 0) {
            return context.getString(R.string.duration_minutes, minutes);
        }
        return context.getString(R.string.duration_minutes, minutes) + " " + context.getString(R.string.duration_seconds, rest);
    }
}
