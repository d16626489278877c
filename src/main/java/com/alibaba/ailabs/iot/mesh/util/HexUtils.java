package com.alibaba.ailabs.iot.mesh.util;

import com.alibaba.ailabs.iot.mesh.callback.MeshCallback;

public class HexUtils {

    /**
     * Two lower-case hex digits per byte, e.g. {0xC0, 0x01} gives "c001"; null gives "".
     */
    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (byte b : data) {
                sb.append(String.format("%02x", b & 0xFF));
            }
        }
        return sb.toString();
    }

    /**
     * Hands the error to the callback; a null callback drops it.
     */
    public static void reportError(MeshCallback callback, int errorCode, String desc) {
        if (callback != null) {
            callback.onFailure(errorCode, desc);
        }
    }
}
