/*
 * Declares one callback that receives the new focus state as a boolean.
 */
package com.zennetra.picamera.delegate;

public interface FocusListener extends BaseListener {
    void onFocusChanged(boolean isFocused);
}
