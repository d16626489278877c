package com.alibaba.ailabs.iot.mesh.utils;

public class DataUtils {

    /**
     * A packet's bytes are valid when there is at least one.
     */
    public static boolean isValid(byte[] data) {
        return data != null && data.length > 0;
    }
}
