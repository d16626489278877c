package com.zennetra.picamera.utils;

import java.net.InetAddress;

/**
 * Address helpers of the LAN camera screens.
 */
public class IpUtils {

    /**
     * True when ip answers one of count probes, each waiting up to timeoutSeconds.
     */
    public static boolean isReachable(String ip, int count, long timeoutSeconds) {
        try {
            InetAddress address = InetAddress.getByName(ip);
            for (int i = 0; i < count; i++) {
                if (address.isReachable((int) (timeoutSeconds * 1000))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
