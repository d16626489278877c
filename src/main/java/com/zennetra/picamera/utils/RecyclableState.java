package com.zennetra.picamera.utils;

/**
 * Pool state of a recyclable object: prepare() takes it out of the pool, recycle() puts it back,
 * and isReady() is true while it sits in the pool (new objects start there).
 */
public class RecyclableState {
    private boolean recycled = true;

    public synchronized void prepare() {
        recycled = false;
    }

    public synchronized boolean isReady() {
        return recycled;
    }

    public synchronized void recycle() {
        recycled = true;
    }
}
