/*
 * Empty marker interface with no members; DragRootLayout implements it.
 */
package com.zennetra.picamera.home.tabcamera;

public interface RootLayoutMarker {
}
