/*
 * Channel sentinel whose check has an empty body, so this channel passes without any test.
 */
package com.zennetra.picamera.envcheck;

/**
 * 检查阿里开发环境的哨兵
 */
public class AliDevelopChannelSentinel implements AliChannelSentinel {

    @Override
    public void check() {
    }
}
