/*
 * Declares a zoom callback; implementers must also take the flash callback inherited from
 * FlashListener.
 */
package com.zennetra.picamera.delegate;

public interface ZoomListener extends FlashListener {

    void onZoomChanged(boolean zoomed);
}
