/*
 * Callback contract that discovery tasks use to report found devices, completion and errors.
 */
package com.zennetra.picamera.onvif.discovery;

import com.zennetra.picamera.onvif.bean.BaseDevice;

public interface DiscoveryListener {
    void onDeviceFound(BaseDevice devices);

    void onFinished();

    void onError5(String errorString);
}
