package com.daasuu.camerarecorder;

public class CameraRecorderBuilder {
}
