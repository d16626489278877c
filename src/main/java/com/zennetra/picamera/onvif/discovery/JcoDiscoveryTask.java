/*
 * Finds JcoDevice units with one SEARCH text message that carries the first non-loopback IPv4
 * address, local port 2010 and that interface's MAC. The message goes to a multicast group and to
 * a broadcast address, both on port 8002. run binds a multicast socket on port 2010, starts a
 * background receiver on it, sends both datagrams and returns. The receiver turns each reply into
 * a JcoDevice for the listener until a receive fails, for example when no reply comes within the
 * timeout, and then closes the shared socket.
 */
package com.zennetra.picamera.onvif.discovery;

import android.text.TextUtils;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.settings.JcpUtils;
import com.zennetra.picamera.onvif.bean.JcoDevice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Map;

public class JcoDiscoveryTask implements Runnable {

    private static final String TAG = "JcoDiscoveryTask";

    /**
     * For local address A and MAC 00:1A:2B:3C:4D:5E the message reads "SEARCH * HDS/1.0
     * LOCALIP=A#LOCALPORT=2010#LOCALMAC=00:1A:2B:3C:4D:5E#".
     */
    private static final String SEARCH_FORMAT = "SEARCH * HDS/1.0 LOCALIP=%s#LOCALPORT=%d#LOCALMAC=%s#";
    private static final String GROUP_ADDRESS = System.getProperty("picamera.jco.group", "230.230.230.230");
    private static final String INTERFACE_ADDRESS = System.getProperty("picamera.jco.interface");
    private static final String BROADCAST_ADDRESS = System.getProperty("picamera.jco.broadcast", "255.255.255.255");
    private static final int PORT = 8002;
    private static final int LOCAL_PORT = 2010;

    /**
     * Socket read timeout in ms; it limits how long the receiver waits for each reply, and 0 means
     * wait forever.
     */
    private int timeout;

    private byte[] data;
    /**
     * run opens this socket; once the receiver has started, the receiver is the one that closes
     * it.
     */
    private MulticastSocket socket = null;

    private DiscoveryListener listener;

    private InetAddress group;

    public JcoDiscoveryTask(int timeout, DiscoveryListener listener) {
        this.timeout = timeout;
        this.listener = listener;

        try {
            group = InetAddress.getByName(GROUP_ADDRESS);
        } catch (UnknownHostException e) {
            AppLog.debug(TAG, "get group InetAddress error:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no such address exists or enumeration fails, and then run returns without
     * calling the listener.
     */
    private String getSearchMessage() {
        try {
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
            while (enumeration.hasMoreElements()) {
                NetworkInterface nif = enumeration.nextElement();
                String macAddress = getMacAddress(nif);
                Enumeration<InetAddress> inetAddresses = nif.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                        && (inetAddress instanceof Inet4Address)) {
                        return String.format(SEARCH_FORMAT, inetAddress.getHostAddress(), LOCAL_PORT, macAddress);
                    }
                }
            }

        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes each hardware byte as two uppercase hex digits joined by colons, so bytes 0x0A and
     * 0xFF give "0A:FF". A null interface, a null address or a read failure (the array stays
     * empty) gives the fixed fallback.
     */
    private String getMacAddress(NetworkInterface networkInterface) {
        if (networkInterface != null) {
            byte[] macBytes = new byte[0];
            try {
                macBytes = networkInterface.getHardwareAddress();
            } catch (SocketException e) {
                e.printStackTrace();
            }
            if (macBytes == null) {
                return "02:00:00:00:00:00";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : macBytes) {
                sb.append(String.format("%02X:", b));
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
                return sb.toString();
            }
        }
        return "02:00:00:00:00:00";
    }

    /**
     * One packet and buffer are reused for every reply, so only getLength bytes of each datagram
     * are decoded.
     */
    private void startReceiver() {
        byte[] buf = new byte[16 * 1024];
        final DatagramPacket packet = new DatagramPacket(buf, buf.length);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppLog.debug(TAG, "receive start");
                    // Ends only when receive throws: a SocketTimeoutException after timeout ms
                    // without a reply, or an error after the socket is closed.
                    while(true) {
                        socket.receive(packet);
                        String result = new String(packet.getData(), 0, packet.getLength());
                        AppLog.debug(TAG, "find device:" + result);
                        // Lines of the reply are parsed into a map; any Device-* key that is
                        // missing leaves its device field null.
                        Map<String, String> resultMap = JcpUtils.parseParamMap(result, "\n");
                        if (resultMap != null && !resultMap.isEmpty()) {
                            JcoDevice device = new JcoDevice();
                            device.setAddress(resultMap.get("Device-IP"));
                            device.setSubMask(resultMap.get("Device-SubMask"));
                            device.setGateway(resultMap.get("Device-GateWay"));
                            device.setId(resultMap.get("Device-ID"));
                            device.setModel(resultMap.get("Device-DevType"));
                            device.setFirmwareVersion(resultMap.get("Device-VerServer"));
                            synchronized (JcoDiscoveryTask.this) {
                                listener.onDeviceFound(device);
                            }
                        } else {
                            AppLog.info(TAG, "resultMap:" + resultMap);
                        }
                    }
                } catch (IOException e) {
                    AppLog.info(TAG, "receiver error:" + e.toString());
                    e.printStackTrace();
                } finally {
                    try {
                        if (socket != null) {
                            socket.leaveGroup(group);
                            socket.close();
                            socket = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void run() {
        if (listener == null) {
            AppLog.info(TAG, "listener not allow null");
            return;
        }
        String data = getSearchMessage();
        AppLog.debug(TAG, "data:" + data);
        if (TextUtils.isEmpty(data)) {
            AppLog.info(TAG, App.getInstance().getString(R.string.get_ip_address_failed));
            return;
        }
        this.data = data.getBytes();
        // Tracks who owns the socket: once the receiver runs, run must not close the socket it
        // reads from.
        boolean receiverStarted = false;

        try {
            socket = new MulticastSocket(LOCAL_PORT);

            if (INTERFACE_ADDRESS != null) {
                socket.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getByName(INTERFACE_ADDRESS)));
            }
            // join a Multicast group
            socket.joinGroup(group);

            // Set before the receiver starts, so its first receive already uses the timeout.
            socket.setSoTimeout(timeout);
            socket.setLoopbackMode(true);
            socket.setBroadcast(true);

            // 启动接收线程
            startReceiver();
            receiverStarted = true;

            AppLog.debug(TAG, "jcp discovery, send multicast");
            // Both copies go to port 8002; the receiver listens on 2010, the port named in the
            // message.
            DatagramPacket packet = new DatagramPacket(this.data, this.data.length, group, PORT);
            socket.send(packet);

            AppLog.debug(TAG, "jcp discovery, send broadcast");
            DatagramPacket broadcast = new DatagramPacket(this.data, this.data.length, InetAddress.getByName(BROADCAST_ADDRESS), PORT);
            socket.send(broadcast);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.debug(TAG, "exception:" + e.toString());
            // Before the receiver starts, only run holds the socket, so it closes it on failure.
            if (!receiverStarted && socket != null) {
                socket.close();
                socket = null;
            }
        }
    }
}
