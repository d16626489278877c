package com.alibaba.ailabs.iot.mesh;

/**
 * Mesh-wide flag: while reversed is set, PriorityItem lists sort in reverse (highest priority first).
 */
public class PriorityOrder {
    public static volatile boolean reversed;
}
