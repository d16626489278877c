/*
 * Exposes an int status and a Bitmap capture for a snapshot.
 */
package com.zennetra.picamera.camera.callback;

import android.graphics.Bitmap;

/**
 * 截屏源
 */

public interface SnapshotSource {
    int STATUS_NONE = 0;
    int STATUS_ONE = 1;

    int getStatus();
    Bitmap captureBitmap();
}
