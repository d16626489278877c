/*
 * Recording callbacks for start, stop, pause, resume and cancel, for info with seconds and a path,
 * and for the saved file.
 */
package com.zennetra.picamera.base;

import java.io.File;

public interface RecordingCallback {
    void onRecordingStart();

    void onRecordingStop();

    void onRecordingInfo(long seconds, String path);

    void onRecordingPause();

    void onRecordingResume();

    void onRecordingCancel();

    void onRecordingSaved(File file);
}
