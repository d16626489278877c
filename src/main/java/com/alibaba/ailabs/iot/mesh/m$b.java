package com.alibaba.ailabs.iot.mesh;

/**
 * Mesh-wide flag b: while set, PriorityItem lists sort in reverse (highest priority first).
 */
public class m$b {
    public static volatile boolean b;
}
