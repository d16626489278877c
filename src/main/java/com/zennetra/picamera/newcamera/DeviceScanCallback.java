/*
 * Lets a device scan report back to its caller with either an error message or lists of
 * DiscoveredDevice.
 */
package com.zennetra.picamera.newcamera;

import java.util.List;

public interface DeviceScanCallback {
    void onScanError(String message);

    void onDevicesChanged(List<DiscoveredDevice> devices);

    void onDevicesFound(List<DiscoveredDevice> devices);
}
