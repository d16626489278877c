/*
 * Holds a cursor time, its HH:mm text, an x position and a level. setTime and setTimeZone both
 * format through one shared Date and SimpleDateFormat, so timeText follows whichever of the two
 * was called last. Those methods and copyFrom are synchronized because SimpleDateFormat is not
 * thread-safe.
 */
package com.zennetra.picamera.pvr.view;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeCursor {
    /**
     * Formats 24-hour hours and minutes in the JVM default zone until setTimeZone is called; for
     * example, time 0 in UTC gives 00:00.
     */
    private DateFormat dateFormat = new SimpleDateFormat("HH:mm");
    private Date date = new Date();

    private long time;
    private String timeText;

    private float visibleX;

    private int level;

    private void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public synchronized void copyFrom(TimeCursor cursor) {
        // Keeps its own DateFormat (same pattern) and takes only the other cursor's time zone
        // below, so a later setTimeZone on either cursor affects only that cursor.
        this.time = cursor.time;
        // Keeps the Date in step with the copied time, so a later setTimeZone reformats that time.
        this.date.setTime(cursor.time);
        this.timeText = cursor.timeText;
        this.visibleX = cursor.visibleX;
        this.level = cursor.level;

        this.dateFormat.setTimeZone(cursor.dateFormat.getTimeZone());
    }

    public int getLevel() {
        return this.level;
    }

    public long getTime() {
        return this.time;
    }

    public String getTimeText() {
        return this.timeText;
    }

    public float getVisibleX() {
        return this.visibleX;
    }

    /**
     * Leaves the Date and the time zone unchanged, so a later setTimeZone formats the time that
     * was held before reset.
     */
    public void reset() {
        this.time = 0;
        this.timeText = "";
        this.visibleX = 0;
        this.level = 0;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public synchronized void setTime(long time) {
        this.time = time;
        this.date.setTime(time);
        this.setTimeText(dateFormat.format(this.date));
    }

    public synchronized void setTimeZone(TimeZone timeZone) {
        this.dateFormat.setTimeZone(timeZone);
        this.setTimeText(this.dateFormat.format(this.date));
    }

    public void setVisibleX(float visibleX) {
        this.visibleX = visibleX;
    }

    public void offsetVisibleX(float offset) {
        // Shifts the position by a delta: 100 offset by -30 gives 70.
        this.visibleX += offset;
    }

    @Override
    public String toString() {
        return "time: " + time + ", timeText: " + timeText + ", level: " + this.level
                + ", visibleX: " + visibleX
                + ", timeZone offset: " + this.dateFormat.getTimeZone().getRawOffset();
    }
}
