package com.alibaba.ailabs.iot.aisbase.handler;

/**
 * Handler of one GATT service of a connection; takes the session key set on the transport.
 */
public interface DeviceHandler {
    void setKey(byte[] key);
}
