package com.zennetra.picamera.home.tabcamera;

import java.util.HashMap;
import java.util.Map;

/**
 * Unread alarm-message counts per device (iotId), filled by MessageManager, shown on the device
 * cards and summed into the messages tab badge.
 */
public class MessageUnreadCounter {
    private static final MessageUnreadCounter instance = new MessageUnreadCounter();
    private final Map<String, Integer> counts = new HashMap<>();

    public static MessageUnreadCounter getInstance() {
        return instance;
    }

    synchronized void setCount(String iotId, int count) {
        counts.put(iotId, count);
    }

    public synchronized int getCount(String iotId) {
        Integer count = counts.get(iotId);
        return count == null ? 0 : count;
    }

    public synchronized int getTotalCount() {
        int total = 0;
        for (int count : counts.values()) {
            total += count;
        }
        return total;
    }

    public synchronized void removeCount(String iotId) {
        counts.remove(iotId);
    }

    public synchronized void clear() {
        counts.clear();
    }
}
