package com.zennetra.picamera.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one lock object per name, so work on the same name (an asset file, ...) is done by
 * one thread at a time while other names go on in parallel.
 */
public class LockPool {
    private static final LockPool INSTANCE = new LockPool();
    private final Map<String, Object> locks = new HashMap<>();

    public static LockPool getInstance() {
        return INSTANCE;
    }

    public synchronized Object getLock(String name) {
        Object lock = locks.get(name);
        if (lock == null) {
            lock = new Object();
            locks.put(name, lock);
        }
        return lock;
    }
}
