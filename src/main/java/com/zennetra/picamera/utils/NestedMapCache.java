/*
 * Holds VipInfo values in one lazily created, process-wide instance as a two-level HashMap, keyed
 * first by group and then by sub-key; reads and writes both go through getOrCreateGroup.
 */
package com.zennetra.picamera.utils;

import com.zennetra.picamera.bean.vip.VipInfo;

import java.util.HashMap;
import java.util.Map;

public class NestedMapCache {
    private static NestedMapCache instance = null;
    private Map<String, Map<String, VipInfo>> cache = null;

    public static NestedMapCache getInstance() {
        if (null == instance) {
            instance = new NestedMapCache();
        }
        return instance;
    }

    private NestedMapCache() {
        this.cache = new HashMap<>();
    }

    /**
     * Reading an unknown group still inserts an empty group map, so getEntry on a new group leaves
     * that group behind and returns null.
     */
    private Map<String, VipInfo> getOrCreateGroup(String groupKey) {
        Map<String, VipInfo> group = cache.get(groupKey);
        if (null == group) {
            group = new HashMap<>();
            cache.put(groupKey, group);
        }
        return group;
    }

    public void clearGroup(String group) {
        // Clearing a group that was never created does nothing.
        Map<String, VipInfo> subGroup = cache.remove(group);
        if (null != subGroup) {
            subGroup.clear();
        }
    }

    public VipInfo getEntry(String groupKey, String subKey) {
        return getOrCreateGroup(groupKey).get(subKey);
    }

    public void putEntry(String groupKey, String subKey, VipInfo value) {
        getOrCreateGroup(groupKey).put(subKey, value);
    }
}
