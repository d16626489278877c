/*
 * Holds no members; the private constructor stops anyone from creating an instance.
 */
package com.alibaba.android.multiendinonebridge;

public final class BridgeConstants {

    private BridgeConstants() {

    }
}
