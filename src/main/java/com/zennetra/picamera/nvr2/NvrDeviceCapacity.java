package com.zennetra.picamera.nvr2;

import com.zennetra.picamera.net.PanelBase;

/**
 * Capability view of an NVR over the ability map held by PanelBase.
 */
public class NvrDeviceCapacity extends PanelBase {

    public NvrDeviceCapacity(String deviceId) {
        super(deviceId);
    }

    public String getIotId() {
        return deviceId;
    }

    public boolean hasTfCard() {
        return getBooleanProperty("tf");
    }

    public boolean hasHd() {
        return getBooleanProperty("hd");
    }
}
