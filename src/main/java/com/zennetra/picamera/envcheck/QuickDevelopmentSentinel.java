/*
 * Channel sentinel whose check has an empty body, so this channel passes without any test.
 */
package com.zennetra.picamera.envcheck;

/**
 * 阿里快速开发channel
 */
public class QuickDevelopmentSentinel implements AliChannelSentinel {
    @Override
    public void check() {
    }
}
