/*
 * Declares a setter and a query for an enabled flag, with no change callback.
 */
package com.zennetra.picamera.delegate;

public interface StateListener extends BaseListener {

    void setEnabled(boolean bEnabled);

    boolean isEnabled2();
}
