package com.alibaba.ailabs.iot.aisbase.model;

/**
 * The BLE device a transport works for; the transport only keeps and hands it back.
 */
public class BleDevice {
}
