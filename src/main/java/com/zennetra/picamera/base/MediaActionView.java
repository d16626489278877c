package com.zennetra.picamera.base;

import android.view.View;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.alarm.AlarmMessage;

import java.io.File;

/**
 * Player overlay states (connecting, video ready, failed, offline and others), the tips and message
 * pictures shown over the player, and the saved-file notice.
 */
public interface MediaActionView {
    void notifyNoSignal();
    /**
     * ids is varargs, so a call with no ids is legal.
     */
    void onChildTouch(View root, int... ids);
    void showPvrMessagePicture(CameraInfo camera, AlarmMessage message);
    void showCloudMessagePicture(CameraInfo camera, AlarmMessage message);
    void notifyVideoReady();
    void onEditEnd();
    void notifyOffline();
    void showProgress();
    void notifySeekLoading();
    void notifyNoVideo();
    void notifyConnecting();
    void onCancel();
    void notifyBuffering();
    void notifyFailed();
    void notifyNoNetwork();
    void notifyDeviceOnRebooting();
    void notifyDeviceShutdown();

    void onSaveFile(CameraInfo cameraInfo, File file, boolean isVideo);

    void showMobileNetworkTip();
}
