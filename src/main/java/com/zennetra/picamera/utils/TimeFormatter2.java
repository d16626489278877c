/*
 * Turns millisecond times into text with one shared SimpleDateFormat whose time zone can be
 * changed between calls.
 */
package com.zennetra.picamera.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats player times (yyyy-MM-dd HH:mm:ss) in a settable time zone, for logs.
 */
public class TimeFormatter2 {
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * SimpleDateFormat is not thread-safe, so setting the zone and formatting hold the same lock
     * on this object.
     */
    public synchronized void setTimeZone(TimeZone timeZone) {
        format.setTimeZone(timeZone);
    }

    public synchronized String format(long timeMillis) {
        return format.format(new Date(timeMillis));
    }

    public String formatTime(long timeMillis) {
        return format(timeMillis);
    }
}
