package com.alibaba.ailabs.iot.aisbase.callback;

import android.bluetooth.BluetoothDevice;

/**
 * Low-level BLE events: raw bytes, typed packets, connection changes and scan results.
 */
public interface BleEventListener {

    /**
     * Data from BLE is delivered
     *
     * @param bytes received data
     */
    void onBytes(byte[] bytes);

    /**
     * Packet form: a type byte plus its payload, next to the raw bytes of onBytes.
     */
    void onPacket(byte type, byte[] data);

    /**
     * Device connected event
     *
     * @param device remote device
     */
    void onDeviceConnected(BluetoothDevice device, int status);

    /**
     * Device disconnected event
     *
     * @param device bluetooth device
     */
    void onDeviceDisconnected(BluetoothDevice device, int status);

    /**
     * Receive a found device.
     *
     * @param device the remote device
     * @param rssi   the current rssi
     */
    void onDeviceFound(BluetoothDevice device, int rssi);
}
