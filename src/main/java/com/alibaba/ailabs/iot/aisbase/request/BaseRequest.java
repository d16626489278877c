package com.alibaba.ailabs.iot.aisbase.request;

import android.bluetooth.BluetoothDevice;

import callback.RequestCallback;

/**
 * A request to one BLE device; it is known by the device's address.
 */
public class BaseRequest {
    private BluetoothDevice device;
    private RequestCallback callback;

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    public String getIdentifier() {
        return device == null ? null : device.getAddress();
    }
}
