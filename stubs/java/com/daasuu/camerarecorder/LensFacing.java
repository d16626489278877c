// Stand-in for the modified CameraRecorder library (one-letter member names kept).
package com.daasuu.camerarecorder;

public enum LensFacing {
    FRONT, BACK
}
