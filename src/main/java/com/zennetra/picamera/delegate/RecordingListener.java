/*
 * Declares one callback that receives the new recording state as a boolean.
 */
package com.zennetra.picamera.delegate;

public interface RecordingListener extends BaseListener {

    void onRecordingChanged(boolean recording);
}
