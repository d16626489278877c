/*
 * Declares two abstract hooks a subclass fills in: its media directory name and its media files.
 */
package com.zennetra.picamera.utils;

import java.io.File;

public abstract class CameraMediaManager {
    private static final String TAG = "CameraMediaManager";
    public abstract String getMediaDirectoryName();

    public abstract File[] getMediaFiles();
}
