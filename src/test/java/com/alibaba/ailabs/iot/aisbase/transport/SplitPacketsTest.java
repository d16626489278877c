/*
 * Checks how AbstractTransport.splitPackets cuts a payload into frames sized by the connection's
 * MTU. A subclass with empty methods stands in for a real transport, so only the inherited
 * splitting runs. The connection it is given supplies only the MTU, message id and handler lookup.
 */
package com.alibaba.ailabs.iot.aisbase.transport;

import static org.junit.Assert.assertEquals;

import bluetooth.callback.FailedCallback;
import bluetooth.callback.ResponseCallback;

import com.alibaba.ailabs.iot.aisbase.channel.Connection;
import com.alibaba.ailabs.iot.aisbase.handler.DeviceHandler;
import com.alibaba.ailabs.iot.aisbase.model.Packet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplitPacketsTest {
    /**
     * Every method here does nothing or returns an empty value, so the frames come only from the
     * splitting code of AbstractTransport.
     */
    static class Transport extends AbstractTransport {
        protected String[] getServiceNames() { return new String[0]; }
        public Packet buildPacket(byte t, byte[] p, ResponseCallback r, FailedCallback f) { return null; }
        public void close() { }
        public void sendPacket(byte[] d, ResponseCallback r, FailedCallback f) { }
        public void reset() { }
        public void start() { }
        public void stop() { }
        public void setMtu(int mtu) { }
    }

    @Test
    public void payloadSplitsIntoMtuSizedFrames() throws Exception {
        Transport t = new Transport();
        t.setConnection(new Connection() {
            public int getMessageId() { return 1; }
            // This MTU of 23 is what sizes the frames: the assertions below show each frame then
            // carries at most 16 payload bytes.
            public int getMtu() { return 23; }
            public DeviceHandler getHandler(String name) { return null; }
        });
        // 40 bytes split as 16, 16 and 8, so three frames with indexes 0 to 2, each giving the
        // last index, 2, as its total index.
        List<Packet> packets = t.splitPackets((byte) 2, new byte[40], false);
        assertEquals(3, packets.size());
        assertEquals(2, packets.get(2).getIndex());
        assertEquals(2, packets.get(0).getTotalIndex());
        assertEquals(16, packets.get(1).getData().length);
        assertEquals(8, packets.get(2).getData().length);
        // 32 bytes fill exactly two 16-byte frames, with no empty third frame.
        assertEquals(2, t.splitPackets((byte) 2, new byte[32], false).size());
    }
}
