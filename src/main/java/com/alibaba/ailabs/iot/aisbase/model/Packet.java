package com.alibaba.ailabs.iot.aisbase.model;

/**
 * One frame of a split transport message: message id, command type, the last frame index of its
 * group, this frame's index, the payload length and the payload bytes (null when empty).
 */
public class Packet {
    private final int messageId;
    private final byte commandType;
    private final byte totalIndex;
    private final byte index;
    private final byte length;
    private final byte[] data;
    private boolean encrypted;

    public Packet(int messageId, byte commandType, byte totalIndex, byte index, byte length, byte[] data) {
        this.messageId = messageId;
        this.commandType = commandType;
        this.totalIndex = totalIndex;
        this.index = index;
        this.length = length;
        this.data = data;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public byte getIndex() {
        return index;
    }

    public byte getTotalIndex() {
        return totalIndex;
    }

    public byte[] getData() {
        return data;
    }
}
