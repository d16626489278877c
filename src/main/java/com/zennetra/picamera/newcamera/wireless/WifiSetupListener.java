package com.zennetra.picamera.newcamera.wireless;

/**
 * Result callbacks for a Wi-Fi setup attempt; onFailed carries an error status.
 */
public interface WifiSetupListener {
    void onSucceeded();
    void onCancelled();
    void onFailed(int errorStatus);
}
