/*
 * Assigns addresses to a list of devices over UDP multicast. For each list entry it probes upward
 * from a starting address until it finds one that does not answer. It then sends a text command
 * carrying the entry as ID, the chosen address, the netmask and the gateway. The baseIp field is
 * state shared between run and findIdleIp; after each send it moves one past the assigned address,
 * so the next entry starts probing there. The callback brackets the run with onStart and onFinish,
 * and the socket is left and closed before onFinish.
 */
package com.zennetra.picamera.onvif.discovery;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.utils.IpUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class ModifyIpTask implements Runnable {

    private final static String TAG = "JcoCommandTask";
    /**
     * Group address comes from the picamera.jco.group system property when it is set, else from
     * the literal default; both property constants are read once, when the class loads.
     */
    private final static String MULTICAST_ADDRESS = System.getProperty("picamera.jco.group", "230.230.230.230");
    /**
     * Optional local address whose network interface the socket uses; when the property is absent
     * the system default interface applies.
     */
    private final static String INTERFACE_ADDRESS = System.getProperty("picamera.jco.interface");
    private final static int PORT = 8002;
    /**
     * Starting point for the next probe; run advances it after each send, so a second run of the
     * same instance begins where the first stopped.
     */
    private String baseIp;
    private String netMask;
    private String gateway;

    private InetAddress group;
    private MulticastSocket socket = null;

    private byte[] payload;
    private TaskCallback callback;
    /**
     * Copy of the caller's list, so later changes to that list do not reach the run; each entry
     * fills the ID field of one command.
     */
    private List<String> ips = new ArrayList<>();

    /**
     * Placeholders in order: entry ID, new address, netmask, gateway.
     */
    private static final String COMMAND_FORMAT = "JCPMETHOD * HDS/1.0\r\nID=%s#JcpCmd=ethcfg -act set -ethip %s -ethmask %s -ethgw %s #";

    public ModifyIpTask(List<String> ipList, String baseIp, String netMask, String gateway, TaskCallback callback) {
        this.baseIp = baseIp;
        this.netMask = netMask;
        this.gateway = gateway;
        this.callback = callback;
        this.ips.addAll(ipList);
        try {
            // If resolution fails, group stays null and the error is only logged; construction
            // still completes.
            group = InetAddress.getByName(MULTICAST_ADDRESS);
        } catch (UnknownHostException e) {
            AppLog.error(TAG, "get group InetAddress error:" + e.toString());
            e.printStackTrace();
        }
    }

    // Returns the first address from baseIp upward that does not answer, or null if none is left.
    private String findIdleIp(String baseIp) {
        int i = 0;
        while (true) {
            String tempIp = getOffsetIp(baseIp, i);
            if (tempIp == null) {
                AppLog.info(TAG, "not found idle ip:" + baseIp);
                return null;
            }
            // An address counts as idle when IpUtils.isReachable reports false; each busy address
            // moves the probe one step up, until getOffsetIp returns null.
            boolean ip = IpUtils.isReachable(tempIp, 3, 4L);
            if (!ip) {
                AppLog.info(TAG, "find idle ip:" + tempIp);
                return tempIp;
            }
            i += 1;
        }
    }

    private String getOffsetIp(String baseIp, int offset) {
        if (offset == 0) {
            return baseIp;
        }
        int nindex = baseIp.lastIndexOf(".");
        if (nindex < 0) {
            return null;
        }
        try {
            String prefix = baseIp.substring(0, nindex);
            int value = Integer.valueOf(baseIp.substring(nindex + 1)) + offset;
            if (value > 254) {
                return null;
            }
            return prefix + "." + value;
        } catch (Exception e) {
            // A last field that is not a number returns the input unchanged rather than null.
            e.printStackTrace();
            return baseIp;
        }
    }

    @Override
    public void run() {
        AppLog.info(TAG, "JcoModifyIpTask run");
        if (callback != null) {
            callback.onStart();
        }
        try {
            socket = new MulticastSocket(PORT);
            if (INTERFACE_ADDRESS != null) {
                socket.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getByName(INTERFACE_ADDRESS)));
            }
            socket.joinGroup(group);
            socket.setSoTimeout(0);
            socket.setLoopbackMode(true);
            socket.setBroadcast(true);
            String oldIp;
            // Entries are served in list order; once no idle address is left, the loop stops and
            // the remaining entries get no command.
            for (String ip : ips) {
                oldIp = findIdleIp(baseIp);
                if (oldIp == null) {
                    break;
                }
                payload = String.format(COMMAND_FORMAT, ip, oldIp, netMask, gateway).getBytes();

                DatagramPacket putPkt = new DatagramPacket(payload, payload.length, group, PORT);
                socket.send(putPkt);
                // The next probe starts one past the address just sent, so the following entry is
                // never offered that same address.
                baseIp = getOffsetIp(oldIp, 1);
                if (baseIp == null) {
                    AppLog.info(TAG, "not found next baseIp:" + oldIp);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error(TAG, "exception:" + e.toString());
        } finally {
            try {
                if (socket != null) {
                    try {
                        // Leaving the group has its own try, so close still runs if leaveGroup
                        // throws; an IOException from either is then only printed.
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
        // Runs after cleanup on both the normal and the exception path.
        if (callback != null) {
            callback.onFinish();
        }
    }

    public interface TaskCallback {
        public void onStart();

        public void onFinish();
    }
}
