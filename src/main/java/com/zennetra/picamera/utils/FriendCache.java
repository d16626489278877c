/*
 * Keeps one process-wide map of shared devices from the last list update, keyed by IoT id. The map
 * is treated as fresh for 30 minutes after that update. Callers check isExpired to decide when to
 * reload, then pass the new list to updateFriends.
 */
package com.zennetra.picamera.utils;

import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.zennetra.picamera.friend.model.SharedDevice;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FriendCache {
    private static final String TAG = "FriendCache";
    private static final int CACHE_EXPIRE_MS = 30 * 60 * 1000;
    private static FriendCache instance = new FriendCache();
    private final SharedDevice defaultFriend = new SharedDevice();
    private Map<String, SharedDevice> friends = Collections.synchronizedMap(new ArrayMap<String, SharedDevice>());
    /**
     * Zero makes isExpired report true until the first updateFriends call, and again after clear.
     */
    private long lastUpdateTime = 0;

    public static FriendCache getInstance() {
        return instance;
    }

    public void clear() {
        lastUpdateTime = 0;
        friends.clear();
    }

    @NonNull
    public SharedDevice getFriend(String iotId) {
        // Unknown ids all get the same shared empty SharedDevice instance, so callers never
        // receive null.
        SharedDevice friend =  friends.get(iotId);
        if (friend == null) {
            return defaultFriend;
        } else {
            return friend;
        }
    }

    public boolean isExpired() {
        long now = System.currentTimeMillis();
        long delta = now - lastUpdateTime;
        if (delta > CACHE_EXPIRE_MS) {
            return true;
        } else {
            return false;
        }
    }

    public void updateFriends(List<SharedDevice> sharedDevices) {
        // The timestamp is set even for a null list, which leaves the map empty but fresh for 30
        // minutes. When two devices share an id, the later one in the list wins.
        lastUpdateTime = System.currentTimeMillis();
        synchronized (friends) {
            friends.clear();
            if (sharedDevices != null) {
                for (SharedDevice tmpFriend : sharedDevices) {
                    friends.put(tmpFriend.getIotId(), tmpFriend);
                }
            }
        }
    }
}
