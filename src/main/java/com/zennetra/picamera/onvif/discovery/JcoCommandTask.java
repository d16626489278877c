/*
 * Sends a list of text commands as UDP datagrams to a multicast group on port 8002. The group
 * address and an optional outgoing interface come from system properties. run opens a multicast
 * socket on that port, joins the group and sends the commands in order, 100 ms apart. It then
 * leaves the group and closes the socket, even when a step has failed.
 */
package com.zennetra.picamera.onvif.discovery;

import com.sky.clientcommon.AppLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class JcoCommandTask implements Runnable {

    private static final String TAG = "JcoCommandTask";

    private static final String GROUP_ADDRESS = System.getProperty("picamera.jco.group", "230.230.230.230");
    private static final String INTERFACE_ADDRESS = System.getProperty("picamera.jco.interface");
    private static final int PORT = 8002;

    private byte[] data;
    private MulticastSocket socket = null;
    private List<String> commands = new ArrayList<>();

    /**
     * Stays null if the group name cannot be resolved in the constructor.
     */
    private InetAddress group;

    public JcoCommandTask(String command) {
        commands.add(command);
        try {
            group = InetAddress.getByName(GROUP_ADDRESS);
        } catch (UnknownHostException e) {
            AppLog.debug(TAG, "get group InetAddress error:" + e.toString());
            e.printStackTrace();
        }
    }

    public JcoCommandTask(List<String> commands) {
        this.commands.addAll(commands);
        try {
            group = InetAddress.getByName(GROUP_ADDRESS);
        } catch (UnknownHostException e) {
            AppLog.debug(TAG, "get group InetAddress error:" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        AppLog.error(TAG,TAG+" run");

        try {
            socket = new MulticastSocket(PORT);

            // Without the property, the platform chooses the interface used for the group.
            if (INTERFACE_ADDRESS != null) {
                socket.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getByName(INTERFACE_ADDRESS)));
            }
            // join a Multicast group
            socket.joinGroup(group);

            socket.setSoTimeout(5*1000);
            socket.setLoopbackMode(true);
            socket.setBroadcast(true);

            // Each command is sent as bytes in the platform default charset. Any exception,
            // including an interrupt during the 100 ms pause, skips the commands left.
            for (String command: commands) {
                AppLog.debug(TAG, "command:"+command);
                data = command.getBytes();
                DatagramPacket packet = new DatagramPacket(data, data.length, group, PORT);

                socket.send(packet);
                Thread.sleep(100);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.debug(TAG, "exception:"+e.toString());
        } finally {
            try {
                if (socket != null) {
                    // Nested so the socket is closed and the field cleared even if leaving the
                    // group throws.
                    try {
                        socket.leaveGroup(group);
                    } finally {
                        socket.close();
                        socket = null;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
