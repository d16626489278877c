/*
 * Callback receiving an owner flag, an owner name and refresh requests.
 */
package com.zennetra.picamera.nvr.listener;

public interface DeviceOwnerCallback {
    public void setDeviceOwner(boolean owner);
    public void setOwnerName(String ownerName);
    public void refresh();
}
