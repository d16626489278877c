package com.daasuu.camerarecorder;

public class CameraRecorder {
}
