// Stand-in for the modified CameraRecorder library the code was written against (one-letter
// member names); its members are still to be written from the callers (VideoRecordActivity).
package com.daasuu.camerarecorder;

public class CameraRecorderBuilder {
}
