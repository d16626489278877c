/*
 * Callback signalling that an operation started, or failed with code and message.
 */
package com.alibaba.ailabs.iot.aisbase.callback;

public interface StartFailureListener {
    void onStart();

    void onFailure(int errorCode, String errorMessage);
}
