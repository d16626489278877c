/*
 * Holds a gesture's start time, start point and horizontal velocity. Nothing is computed here;
 * callers set and read each value in their own units.
 */
package com.zennetra.picamera.pvr.view;

/**
 * Class store touch tracking information.
 */
public class TouchTracker {
    private long startTime;
    private float startX;
    private float startY;
    /**
     * Only the horizontal velocity is stored.
     */
    private float velocityX;

    public float getVelocityX() {
        return velocityX;
    }

    public long getStartTime() {
        return startTime;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }
}
