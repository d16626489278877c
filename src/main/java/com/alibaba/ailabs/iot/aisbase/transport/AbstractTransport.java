/*
 * Splits command payloads into numbered packets sized by the connection's MTU and holds the key,
 * device and connection that subclasses share. Each split method first encrypts the whole payload
 * when asked, then cuts it into chunks of at most mtu - 7 bytes. Every packet gets a message id
 * from the connection, a flag byte, a frame index and the chunk length. setKey turns encryption on
 * and passes the key to the connection's handlers, so the connection must be set before the key
 * for those handlers to receive it.
 */
package com.alibaba.ailabs.iot.aisbase.transport;

import com.alibaba.ailabs.iot.aisbase.CryptoHelper;
import com.alibaba.ailabs.iot.aisbase.handler.DeviceHandler;
import com.alibaba.ailabs.iot.aisbase.channel.Connection;
import com.alibaba.ailabs.iot.aisbase.exception.AisConnectException;
import com.alibaba.ailabs.iot.aisbase.model.BleDevice;
import com.alibaba.ailabs.iot.aisbase.model.Packet;

import common.android.core.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTransport implements ChannelTransport {
    private static final String TAG = "AbstractTransport";

    /**
     * Supplies the MTU, message ids and handlers; every split method uses it, so setConnection
     * must run before any split.
     */
    protected Connection connection;
    /**
     * True only after setKey with a non-null key; controls both payload encryption and the
     * encrypted mark on packets.
     */
    protected boolean encrypted = false;
    private CryptoHelper cipher;

    protected abstract String[] getServiceNames();

    protected byte[] key;

    private BleDevice device = null;

    /**
     * Frames are grouped in sixteens. The index byte is packetIndex % 16, and the flag byte is the
     * last index of the current group: 15 for a full group and endIndex % 16 for the final group.
     */
    public List<Packet> splitPackets(byte commandType, byte[] payload, boolean encrypt) {
        if (encrypt) {
            payload = encrypt(payload);
        }

        List<Packet> packets = new ArrayList<>();
        // A null payload still produces one packet with zero length and no value.
        if (payload == null) {
            Packet packet = new Packet(
                connection.getMessageId(), commandType,
                (byte)0, (byte)0, (byte)0, null);
            packet.setEncrypted(encrypt && encrypted);
            packets.add(packet);
            return packets;
        }

        int totalLength = payload.length;
        int mtu = connection.getMtu();

        Logger.log(TAG, "transmission mtu: " + mtu);

        int offset = 0;

        int endIndex = 0;
        // endIndex is the last zero-based packet index. With mtu 20 the chunks are 13 bytes, so a
        // 26-byte payload gives 26 / 13 = 2, and the exact division lowers it to 1, making two
        // full packets. An empty non-null payload gives -1 and an empty list.
        endIndex = payload.length / (mtu - 7);
        if ((payload.length % (mtu - 7)) == 0) {
            endIndex--;
        }

        for (int packetIndex = 0; packetIndex <= endIndex; packetIndex++) {
            byte[] bytes = null;
            int valueLength = Math.min(payload.length - offset, mtu - 7);
            if (valueLength != 0) {
                bytes = new byte[valueLength];
                System.arraycopy(payload, offset, bytes, 0, valueLength);
                offset += valueLength;
            }
            // packet flag 区间
            int startId =
                (packetIndex / 16 + 1) * 16 > endIndex ? (endIndex % 16) : 15;
            Packet packet = new Packet(
                    connection.getMessageId(), commandType, (byte)startId,
                    (byte)(packetIndex % 16), (byte)valueLength, bytes);

            packet.setEncrypted(encrypt && encrypted);
            packets.add(packet);
        }
        return packets;
    }

    /**
     * Packets are marked encrypted only when encrypt is true and a key is set.
     */
    public List<Packet> splitPacketsFrom(int sliceId, int sIndex, byte commandType, byte[] payload, boolean encrypt) {
        if (encrypt) {
            payload = encrypt(payload);
        }

        List<Packet> packets = new ArrayList<>();
        int startIndex = sIndex;
        // 序号超过16视为不合法FLAG，从0开始；
        if (startIndex > 16) {
            startIndex = 0;
        }
        if (payload == null) {
            Packet packet = new Packet(
                connection.getMessageId(), commandType,
                (byte)0, (byte)startIndex, (byte)0, null);
            packet.setEncrypted(encrypt && encrypted);
            packets.add(packet);
            return packets;
        }
        int totalLength = payload.length;
        int mtu = connection.getMtu();

        Logger.log(TAG, "transmission mtu: " + mtu);

        int offset = 0;
        int endIndex = 0;

        endIndex = payload.length / (mtu - 7);
        if ((payload.length % (mtu - 7)) == 0) {
            endIndex--;
        }

        // A nonzero start index first emits indices startIndex through sliceId, all flagged
        // sliceId, taking chunks from the start of the payload and lowering endIndex once per
        // packet. Any bytes left over are then numbered from 0, as in splitPackets. Example: mtu
        // 20, 52 bytes (endIndex 3), sliceId 3, sIndex 2. Indices 2 and 3 carry bytes 0-25, then
        // indices 0 and 1 (flag 1) carry bytes 26-51.
        if (startIndex != 0) {
            while (startIndex<=sliceId) {
                byte[] bytes = null;
                int valueLength = Math.min(payload.length - offset, mtu - 7);
                if (valueLength != 0) {
                    bytes = new byte[valueLength];
                    System.arraycopy(payload, offset, bytes, 0, valueLength);
                    offset += valueLength;
                }
                // packet flag 区间
                int startId = sliceId;
                Packet packet = new Packet(
                        connection.getMessageId(), commandType, (byte) startId,
                        (byte) (startIndex % (sliceId + 1)), (byte) valueLength, bytes);

                packet.setEncrypted(encrypt && encrypted);
                packets.add(packet);
                startIndex += 1;
                endIndex -= 1;
            }
        }
        if (offset < payload.length) {
            for (int packetIndex = 0; packetIndex <= endIndex; packetIndex++) {
                byte[] bytes = null;
                int valueLength = Math.min(payload.length - offset, mtu - 7);
                if (valueLength != 0) {
                    bytes = new byte[valueLength];
                    System.arraycopy(payload, offset, bytes, 0, valueLength);
                    offset += valueLength;
                }
                // packet flag 区间
                int startId =
                        (packetIndex / 16 + 1) * 16 > endIndex ? (endIndex % 16) : 15;
                Packet packet = new Packet(
                        connection.getMessageId(), commandType, (byte) startId,
                        (byte) (packetIndex % 16), (byte) valueLength, bytes);

                packet.setEncrypted(encrypt && encrypted);
                packets.add(packet);
            }
        }
        return packets;
    }

    /**
     * Emits indices sIndex through sliceNum, each flagged sliceNum, with chunks taken from the
     * start of the payload. For example, mtu 20, a 30-byte payload, sliceNum 3 and sIndex 1 give
     * indices 1, 2 and 3 with 13, 13 and 4 bytes. Once the bytes run out, any later indices get
     * zero-length packets with no value.
     */
    public List<Packet> splitPacketsRange(int sliceNum, int sIndex, byte commandType, byte[] payload, boolean encrypt) {
        if (encrypt) {
            payload = encrypt(payload);
        }

        List<Packet> packets = new ArrayList<>();
        int requestSliceNum = sliceNum;
        int requestIndex = sIndex;
        // 容错
        if (requestIndex > requestSliceNum) {
            requestIndex = 0;
        }
        if (payload == null) {
            Packet packet = new Packet(
                    connection.getMessageId(), commandType,
                    (byte)0, (byte)requestIndex, (byte)0, null);
            packet.setEncrypted(encrypt && encrypted);
            packets.add(packet);
            return packets;
        }

        int totalLength = payload.length;
        int mtu = connection.getMtu();

        Logger.log(TAG, "transmission mtu: " + mtu);

        int offset = 0;
        for (; requestIndex <= requestSliceNum; requestIndex++) {
            byte[] bytes = null;
            int valueLength = Math.min(payload.length - offset, mtu - 7);
            if (offset + valueLength > totalLength) {
                break;
            }
            if (valueLength != 0) {
                bytes = new byte[valueLength];
                System.arraycopy(payload, offset, bytes, 0, valueLength);
                offset += valueLength;
            }
            Packet packet = new Packet(
                    connection.getMessageId(), commandType, (byte)requestSliceNum,
                    (byte)(requestIndex % (requestSliceNum + 1)), (byte)valueLength, bytes);

            packet.setEncrypted(encrypt && encrypted);
            packets.add(packet);
        }

        return packets;
    }

    @Override
    public void setKey(byte[] key) {
        // A null key turns encryption off, and encrypt then returns data unchanged.
        encrypted = key != null;
        if (encrypted) {
            cipher = CryptoHelper.getInstance();
            cipher.setKey(key);
        }
        this.key = key;
        if (connection == null) {
            return;
        }

        // Only handlers registered on the connection under this subclass's service names receive
        // the key; names with no handler are skipped.
        for (String serviceName : getServiceNames()) {
            DeviceHandler h = connection.getHandler(serviceName);
            if (h != null) {
                h.setKey(key);
            }
        }
    }

    @Override
    public void setDevice(BleDevice device) {
        this.device = device;
    }

    @Override
    public BleDevice getDevice() {
        return this.device;
    }

    @Override
    public void setConnection(Connection connection) throws AisConnectException {
        this.connection = connection;
    }

    /**
     * Applies AES/CBC/PKCS7Padding through the helper configured in setKey. Null data, or no key,
     * returns the input as it is.
     */
    public byte[] encrypt(byte[] data) {
        return encrypted && data != null ? cipher.encrypt("AES/CBC/PKCS7Padding", data) : data;
    }
}
