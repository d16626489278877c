/*
 * Build-type sentinel whose check has an empty body, so it never fails.
 */
package com.zennetra.picamera.envcheck;

/**
 * 开发环境编译配置的哨兵
 */
public class DebugBuildSentinel implements BuildTypeSentinel {
    @Override
    public void check() {

    }
}
