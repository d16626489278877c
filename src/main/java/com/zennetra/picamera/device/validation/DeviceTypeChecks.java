/*
 * Static predicates that test whether a BaseIotDevice is an instance of one specific device class,
 * so callers can branch on device kind without writing instanceof themselves. Each method is a
 * single instanceof test and holds no state, so calls can come in any order and from any thread. A
 * subclass instance also passes the check for its parent type, so one device can satisfy more than
 * one of these methods.
 */
package com.zennetra.picamera.device.validation;

import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.CommonIpcDevice;
import com.zennetra.picamera.net.device.IpcDetectDevice;
import com.zennetra.picamera.net.device.JcoT31Device;
import com.zennetra.picamera.net.device.Msr621JcoSubDevice;
import com.zennetra.picamera.net.device.PanelDeviceA;
import com.zennetra.picamera.net.device.PanelDeviceB;
import com.zennetra.picamera.nvr2.NvrIotDevice;
import com.zennetra.picamera.nvr2.NvrMsr621IotDevice;

public class DeviceTypeChecks {
    /**
     * Like every method here, this returns false for a null device, because instanceof is false
     * for null.
     */
    public static boolean isCommonIpcDevice(BaseIotDevice iotDevice) {
        return iotDevice instanceof CommonIpcDevice;
    }

    public static boolean isCommonDevice(BaseIotDevice iotDevice) {
        return iotDevice instanceof CommonDevice;
    }

    public static boolean isJcoT31Device(BaseIotDevice iotDevice) {
        return iotDevice instanceof JcoT31Device;
    }

    public static boolean isNvrIotDevice(BaseIotDevice iotDevice) {
        return iotDevice instanceof NvrIotDevice;
    }

    public static boolean isNvrMsr621IotDevice(BaseIotDevice iotDevice) {
        return iotDevice instanceof NvrMsr621IotDevice;
    }

    public static boolean isMsr621JcoSubDevice(BaseIotDevice iotDevice) {
        return iotDevice instanceof Msr621JcoSubDevice;
    }

    public static boolean isCameraSettingsClient(BaseIotDevice iotDevice) {
        return iotDevice instanceof CameraSettingsClient;
    }

    public static boolean isPanelDeviceA(BaseIotDevice iotDevice) {
        return iotDevice instanceof PanelDeviceA;
    }

    public static boolean isPanelDeviceB(BaseIotDevice iotDevice) {
        return iotDevice instanceof PanelDeviceB;
    }

    public static boolean isIpcDetectDevice(BaseIotDevice iotDevice) {
        return iotDevice instanceof IpcDetectDevice;
    }
}
