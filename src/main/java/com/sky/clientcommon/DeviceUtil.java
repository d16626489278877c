/*
 * Reads a MAC address from the device's network interfaces and formats its bytes as
 * colon-separated lower-case hex.
 */
package com.sky.clientcommon;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceUtil {

    /**
     * The MAC of the first network interface that reports one, as "aa:bb:cc:dd:ee:ff"; "" when
     * none does.
     */
    public static String getDeviceMac(Context context) {
        try {
            // Interfaces without a hardware address are skipped; the first one that has an address
            // gives the result, in the order the platform enumerates them.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // Any failure while listing interfaces is logged and falls through to the empty
            // result.
            AppLog.warn("DeviceUtil", "getDeviceMac: " + e);
        }
        return "";
    }
}
