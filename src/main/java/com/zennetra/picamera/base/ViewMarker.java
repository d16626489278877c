/*
 * Empty marker interface; implementing it only tags a type.
 */
package com.zennetra.picamera.base;

public interface ViewMarker {
}
