package com.zennetra.picamera.newcamera.wireless;

/**
 * Playback callbacks for a Wi-Fi setup attempt; onPlayTimesRemaining carries the number of
 * playbacks still left.
 */
public interface WifiSetupListener {
    void onSucceeded();
    void onPlayStarted();
    void onPlayTimesRemaining(int remainingTimes);
}
