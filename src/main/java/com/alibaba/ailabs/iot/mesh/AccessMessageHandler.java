/*
 * Decodes raw access PDUs through a session codec, keeps only messages addressed to this node's
 * unicast or subscription addresses, and forwards segmented ones to the mesh message handler with
 * an opcode taken from their sequence field. The constructor reads the network key, builds the
 * codec from the session config and registers this object as its event listener. A listener must
 * be set through setListener before a segmented, addressed message arrives, because the forwarding
 * step calls it directly.
 */
package com.alibaba.ailabs.iot.mesh;

import android.content.Context;
import android.util.Log;

import com.alibaba.ailabs.iot.mesh.util.HexUtils;
import common.android.core.util.log.Logger;
import protocol.AccessCallback;
import mesh.protocol.MeshMessageHandler;
import protocol.listener.MeshEventListener;
import protocol.message.ProtocolEvent;
import protocol.message.ReceivedMessage;
import protocol.message.SegmentedMessage;
import app.session.Session;
import protocol.session.SessionCodec;

import java.util.Arrays;
import java.util.Set;

public class AccessMessageHandler implements MeshEventListener {
    private static final String TAG = "AccessMessageHandler";
    private Context context;
    final byte[] meshKey;
    protected AccessCallback callback;
    protected MeshMessageHandler listener;
    private Session config;
    private SessionCodec codec;

    public AccessMessageHandler(Context context, Session config) {
        this.context = context;
        this.config = config;
        meshKey = config.getNetworkKey();
        codec = new SessionCodec(context, config);
        // Registers for codec events, which arrive through onEventReceived and onReset; neither
        // acts on them.
        codec.register(this);
    }

    public void setCallback(AccessCallback callback) {
        this.callback = callback;
    }

    public void setListener(MeshMessageHandler handler) {
        this.listener = handler;
    }

    /**
     * Returns true only for an unsegmented message addressed to this node; decode failures,
     * incomplete reassembly, a missing self node, a foreign destination and a forwarded segmented
     * message all return false.
     */
    public boolean onAccessMessage(byte[] pdu) {
        final ReceivedMessage message;
        try {
            // A thrown exception ends with false, while a null result means reassembly is still
            // pending and only logs.
            message = codec.decode(pdu);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (message != null) {
            byte[] src = message.getSource();
            byte[] dst = message.getDestination();
            Logger.i(TAG, "Anonymous handler received an access message, src(" +
                    HexUtils.toHexString(src) + "), dst(" + HexUtils.toHexString(dst) + ")");
            Session selfNode = (Session) MeshManager.getInstance().getSelfNode();
            if (selfNode == null) {
                Logger.i(TAG, "Anonymous handler received an access message, but self node config is null");
                return false;
            }
            Set<Integer> subscribeAddrs = selfNode.getSubscribeAddresses();
            String subscribeAddr = "[";
            // Each 16-bit subscription address is split into high and low bytes for the hex log,
            // so 0xC001 becomes C0 01.
            for (int i : subscribeAddrs) {
                byte[] address = new byte[]{
                        (byte) ((i >> 8) & 0xFF),
                        (byte) (i & 0xFF)
                };
                subscribeAddr += HexUtils.toHexString(address);
                subscribeAddr += ",";
            }
            subscribeAddr += "]";
            Logger.d(TAG, "Self subscribe address: " + subscribeAddr);
            // Reads the two destination bytes big-endian; the masks stop sign extension, so {0xC0,
            // 0x01} gives 0xC001 rather than a negative value.
            int dstInt = ((dst[0] << 8) & 0xFF00) | (dst[1] & 0xFF);
            if (!Arrays.equals(selfNode.getUnicastAddress(), dst) && !subscribeAddrs.contains(dstInt)) {
                Logger.i(TAG, String.format("Anonymous handler received an access message that was not directed to us(%s), let's drop it",
                        HexUtils.toHexString(dst)));
                return false;
            }
            if (!(message instanceof SegmentedMessage)) {
                return true;
            }
            // Takes the top two bits of the first header byte: a header of 0xC5 gives 0xC0 >> 6 =
            // 3, and 0 is raised to 1.
            int aszmic = (((SegmentedMessage) message).getHeader()[0] & 0xF0) >> 6;
            if (aszmic == 0) {
                aszmic = 1;
            }
            byte[] params = ((SegmentedMessage) message).getPayload();
            int opcodeValue = ((SegmentedMessage) message).getSequence();
            // A value of 1 keeps the low byte, 2 the low 16 bits and 3 the low 24 bits; a sequence
            // of 0x123456 with value 2 becomes 0x3456.
            if (aszmic == 1) {
                opcodeValue = opcodeValue & 0xFF;
            } else {
                int opcodeMask = aszmic == 2 ? 0xFFFF : 0xFFFFFF;
                opcodeValue = opcodeValue & opcodeMask;
            }

            // The opcode goes out as a lowercase hex string without leading zeros, for example
            // 0x3456 becomes "3456", and no callback is attached.
            listener.sendWithCallback(config, message.getSource(), Integer.toHexString(opcodeValue), params, null);
        } else {
            Log.v(TAG, "Message reassembly may not be complete yet");
        }

        return false;
    }

    @Override
    public void onEventReceived(ProtocolEvent event) {

    }

    @Override
    public void onReset() {

    }
}
