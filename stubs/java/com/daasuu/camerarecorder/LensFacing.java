package com.daasuu.camerarecorder;

public enum LensFacing {
}
