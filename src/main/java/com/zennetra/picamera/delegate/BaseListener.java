package com.zennetra.picamera.delegate;

/**
 * All listeners should inherit to this interface.
 */
public interface BaseListener {
}
