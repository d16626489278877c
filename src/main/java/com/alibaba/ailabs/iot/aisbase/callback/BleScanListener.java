package com.alibaba.ailabs.iot.aisbase.callback;

import com.alibaba.ailabs.iot.aisbase.model.BleDevice;
import com.alibaba.ailabs.iot.aisbase.device.BleDeviceExtra;

/**
 * Scan lifecycle callbacks; each found device comes with its extra info alongside it.
 */
public interface BleScanListener {

    /**
     * Start scan ble devices
     */
    void onStartScan();

    /**
     * Stop scan ble device
     */
    void onStopScan();

    /**
     * A device was found
     */
    void onAliBLEDeviceFound(BleDevice device, BleDeviceExtra extraInfos);
}
