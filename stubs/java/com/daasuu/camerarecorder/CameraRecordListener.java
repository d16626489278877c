package com.daasuu.camerarecorder;

public interface CameraRecordListener {
}
