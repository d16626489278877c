/*
 * Static helpers that parse dotted IPv4 text by hand: a subnet membership test, an address format
 * check, a subnet mask validity check and a mask-to-prefix-length conversion, with no shared state
 * between them.
 */
package com.zennetra.picamera.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

public class NetworkUtils2 {

    private static final String TAG = "NetworkUtils";

    public static boolean isInSameSubnet(String ipAddress, String subnet, int maskLength) {
        try {
            // Convert IP address to numerical format
            String[] ipParts = ipAddress.split("\\.");
            int ip = (Integer.parseInt(ipParts[0]) << 24) | (Integer.parseInt(ipParts[1]) << 16)
                    | (Integer.parseInt(ipParts[2]) << 8) | Integer.parseInt(ipParts[3]);

            // Generate subnet mask in numerical format
            int mask = 0xffffffff << (32 - maskLength);

            // Convert subnet address to numerical format
            subnet = subnet.replaceAll("/.*", "");
            // Any CIDR suffix such as "/24" has already been dropped, so only the four octets are
            // parsed; maskLength alone sets the mask.
            String[] subnetParts = subnet.split("\\.");
            int subnetAddress = (Integer.parseInt(subnetParts[0]) << 24)
                    | (Integer.parseInt(subnetParts[1]) << 16) | (Integer.parseInt(subnetParts[2]) << 8)
                    | Integer.parseInt(subnetParts[3]);

            // Check if both IP addresses are in the same subnet
            return (ip & mask) == (subnetAddress & mask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isIpv4Address(String str) {
        if (TextUtils.isEmpty(str))
            return false;
        String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."
                + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
        return str.matches(regex);
    }

    public static boolean isValidSubnetMask(String subnetMask) {
        String[] arr = subnetMask.split("\\.");
        if (arr.length != 4) {
            return false;
        }
        // 十进制转二进制
        ArrayList<ArrayList<Integer>> aList = new ArrayList<>();
        for (String value : arr) {
            int num = 0;
            try {
                num = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return false;
            }
            if (num < 0 || num > 255) {
                return false;
            }

            ArrayList<Integer> bList = new ArrayList<>();
            // Bits are collected least significant first, then padded with zeros and reversed, so
            // 5 becomes [1,0,1], then [1,0,1,0,0,0,0,0], then 00000101.
            while (num != 0) {
                bList.add(num % 2);
                num = num / 2;
            }
            // 二进制长度8位
            if (bList.size() != 8) {
                int tmp = bList.size();
                for (int j = 0; j < (8 - tmp); j++) {
                    bList.add(0);
                }
            }
            Collections.reverse(bList);
            System.out.println(bList.toString());
            aList.add(bList);
        }
        StringBuilder subnetMas = new StringBuilder();
        for (ArrayList<Integer> innerList : aList) {
            for (Integer i : innerList) {
                subnetMas.append(i);
            }
        }
        // 子网掩码规则，不能全1或全0，1在前0在后且连续
        if (subnetMas.toString().equals("11111111111111111111111111111111")
                || subnetMas.toString().equals("00000000000000000000000000000000")) {
            return false;
        }
        for (int i = 0; i < subnetMas.toString().length() - 1; i++) {
            String tmp = subnetMas.toString().substring(i, i + 2);
            // 找到01说明不连续
            if (tmp.equals("01")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts either the dotted form or a bare prefix from 0 to 32; input that fails the pattern
     * is logged and gives 0.
     */
    public static int getPrefixLength(String subnetMask) {
        // 声明一个正则表达式规则
        String regex = "(^((\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\.){3}(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])$)|"
                + "^(\\d|[1-2]\\d|3[0-2])$";
        int bit = 0;
        {
            Pattern p = Pattern.compile(regex);
            if (TextUtils.isEmpty(subnetMask) || !p.matcher(subnetMask).matches()) {
                Log.e(TAG, "subMask is error:" + subnetMask);
                return 0;
            }
        }
        // 如果用192.160.32.0这种格式
        String[] s = subnetMask.split("\\.");
        // A value with no dots, such as "24", already is the prefix length.
        if (s.length == 1) {
            return Integer.parseInt(subnetMask);
        }
        for (int i = 0; i < s.length; i++) {
            // 先把每段转成二进制字符串并反转，再统计其中1的个数
            StringBuffer bitBuffer = new StringBuffer(Integer.toBinaryString(Integer.parseInt(s[i])));
            String bitStr = bitBuffer.reverse().toString();
            int tmpBit = 0;
            for (int j = 0; j < bitStr.length(); j++) {
                // indexOf jumps j to the next one bit and the loop's j++ steps past it, so each
                // one bit is counted once; reversing the string does not change the count.
                j = bitStr.indexOf("1", j);
                if (j == -1) {
                    break;
                }
                tmpBit++;
            }

            bit += tmpBit;

        }
        return bit;

    }
}
