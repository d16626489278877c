// Stand-in for the modified CameraRecorder library (one-letter member names kept).
// b = error, a = recording complete, c = flash support known, d = camera thread finished.
package com.daasuu.camerarecorder;

public interface CameraRecordListener {
    void b(Exception exception);

    void a();

    void c(boolean flashSupport);

    void onRecordStart();

    void d();
}
