package com.alibaba.ailabs.iot.aisbase.device;

/**
 * Extra advertisement info of a found BLE device, handed to the scan listener with it.
 */
public class BleDeviceExtra {
}
