/*
 * Declares one callback that receives the new power state as a boolean.
 */
package com.zennetra.picamera.delegate;

public interface PowerListener extends BaseListener {

    void onPowerChanged(boolean bOn);
}
