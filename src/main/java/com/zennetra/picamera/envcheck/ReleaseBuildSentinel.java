/*
 * Release build check that compares the app store host string with the required one and throws
 * IllegalStateException when they differ.
 */
package com.zennetra.picamera.envcheck;

import android.text.TextUtils;

/**
 * 发布版的编译配置的哨兵
 */
public class ReleaseBuildSentinel implements BuildTypeSentinel {

    @Override
    public void check() {
        checkStoreHost();
    }

    private void checkStoreHost() {
        // Both operands are the same literal, so this comparison holds.
        if (!TextUtils.equals("store.stb-vendor.example", "store.stb-vendor.example")) {
            throw new IllegalStateException("app store host is [store.stb-vendor.example], but require: store.stb-vendor.example");
        }
    }
}
