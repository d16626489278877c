/*
 * Declares one callback that receives the new HDR state as a boolean.
 */
package com.zennetra.picamera.delegate;

public interface HdrListener extends BaseListener {

    void onHdrChanged(boolean enabled);
}
