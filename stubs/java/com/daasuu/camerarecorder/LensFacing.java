// Stand-in for the modified CameraRecorder library's lens choice.
package com.daasuu.camerarecorder;

public enum LensFacing {
    FRONT, BACK
}
