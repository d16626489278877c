/*
 * Holds a start time and an end time as two private long fields.
 */
package com.zennetra.picamera.bean;

public class TimeRange {

    private long startTime;
    private long endTime;
}
