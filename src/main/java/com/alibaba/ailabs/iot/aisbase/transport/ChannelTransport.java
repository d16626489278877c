/*
 * Defines a packet transport. It builds packets from a command type and payload, sends raw packet
 * bytes with response and failure callbacks, and carries the key, device, connection and MTU. It
 * also has start, stop, reset and close calls.
 */
package com.alibaba.ailabs.iot.aisbase.transport;

import bluetooth.callback.FailedCallback;
import bluetooth.callback.ResponseCallback;

import com.alibaba.ailabs.iot.aisbase.model.BleDevice;
import com.alibaba.ailabs.iot.aisbase.model.Packet;
import com.alibaba.ailabs.iot.aisbase.channel.Connection;
import com.alibaba.ailabs.iot.aisbase.exception.AisConnectException;

public interface ChannelTransport {
    Packet buildPacket(byte commandType, byte[] payload, ResponseCallback responseCallback, FailedCallback failedCallback);

    void close();

    void setKey(byte[] key);

    void sendPacket(byte[] packetData, ResponseCallback responseCallback, FailedCallback failedCallback);

    void setDevice(BleDevice device);

    BleDevice getDevice();

    /**
     * In AbstractTransport, a key already set is not pushed to handlers when the connection
     * arrives later.
     */
    void setConnection(Connection connection) throws AisConnectException;

    void reset();

    void start();

    void stop();

    void setMtu(int mtu);
}
