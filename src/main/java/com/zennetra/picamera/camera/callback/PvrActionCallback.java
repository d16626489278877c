/*
 * Receives the storage outcomes that stop an open-PVR click from starting PVRActivity.
 */
package com.zennetra.picamera.camera.callback;

/**
 * 打开PVR时如果各种不正常情况的回调处理
 */

public interface PvrActionCallback {
    void onStorageFull();

    void onStorageEmpty();
}
