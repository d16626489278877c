/*
 * Declares one callback that receives the new flash state as a boolean.
 */
package com.zennetra.picamera.delegate;

public interface FlashListener extends BaseListener {

    void onFlashChanged(boolean enabled);
}
