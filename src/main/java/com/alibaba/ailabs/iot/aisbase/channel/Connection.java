package com.alibaba.ailabs.iot.aisbase.channel;

import com.alibaba.ailabs.iot.aisbase.handler.DeviceHandler;

/**
 * A live link to a BLE device: its next message id, negotiated MTU and per-service handlers.
 */
public interface Connection {
    int getMessageId();

    int getMtu();

    DeviceHandler getHandler(String serviceName);
}
