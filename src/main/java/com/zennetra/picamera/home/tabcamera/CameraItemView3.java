/*
 * Contract for a view bound to one camera, with visibility and refresh hooks.
 */
package com.zennetra.picamera.home.tabcamera;

import com.zennetra.picamera.bean.CameraInfo;

public interface CameraItemView3 {


    void setCameraInfo(CameraInfo cameraInfo);

    void onShow();
    void onHide();

    void onRefresh();
}
