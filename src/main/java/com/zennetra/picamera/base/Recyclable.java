/*
 * A resource that can be prepared, asked whether it is ready, and recycled.
 */
package com.zennetra.picamera.base;

public interface Recyclable {
    boolean isReady();
    void prepare();
    void recycle();
}
