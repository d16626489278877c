/*
 * Mutable holder of six public byte fields and an enabled flag, with no behavior of its own.
 */
package com.alibaba.android.multiendinonebridge;

public class BridgeOptions {

    public byte version;

    public byte reserved;

    public byte type;

    public byte status;

    public byte priority;

    public byte flags;

    public boolean enabled;
}
