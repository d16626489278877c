package com.zennetra.picamera.envcheck;

/**
 * 哨兵
 */
public interface Sentinel {
    /**
     * 检查
     */
    void check();
}
