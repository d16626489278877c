/*
 * Process-wide singleton that holds objects under generated string keys, so one component can hand
 * an object to another by key alone. put stores the object and returns its key; pop and remove
 * take it out once. The instance is created lazily with double-checked locking on LOCK, and the
 * volatile field lets other threads see it fully built. All map and formatter access is
 * synchronized on the instance.
 */
package com.zennetra.picamera.utils;

import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimedObjectCache {
    private static final String TAG = "TimedObjectCache";
    private static volatile TimedObjectCache instance = null;
    private static Object LOCK = new Object();
    private SimpleDateFormat dateFormat = new SimpleDateFormat();
    private ArrayMap<String, Object> dataMap = new ArrayMap<>();

    public static TimedObjectCache getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new TimedObjectCache();
                }
            }
        }
        return instance;
    }

    public Object pop(String key) {
        Object result;
        if (TextUtils.isEmpty(key)) {
            Log.w(TAG, "pop key is null");
            result = null;
        } else {
            synchronized (this) {
                result = this.dataMap.remove(key);
            }
        }
        return result;
    }

    public String put(Object data) {
        String result;
        if (data == null) {
            Log.w(TAG, "put invalid data: null");
            result = null;
        } else {
            synchronized (this) {
                int index = 0;

                // Build a timestamp key with a sequence suffix until it is unique
                String key;
                do {
                    // Example: index 0 gives the pattern yyyyMMddHHmmss'.'SSS'#'0000. The digits
                    // are not pattern letters, so they pass through unchanged and the key ends in
                    // "#0000". If that key is taken, index 1 gives "#0001". The clock is read
                    // again on each pass, so a later millisecond can also make the key unique.
                    // Past 9999, the counter simply grows to five digits.
                    key = String.format("yyyyMMddHHmmss'.'SSS'#'%04d", index);
                    this.dateFormat.applyPattern(key);
                    key = this.dateFormat.format(Calendar.getInstance(Locale.CHINA).getTime());
                    ++index;
                } while (this.dataMap.containsKey(key));

                this.dataMap.put(key, data);
                result = key;
            }
        }
        return result;
    }

    /**
     * Same as pop: the entry is taken out of the map.
     */
    public Object remove(String key) {
        Object result;
        if (TextUtils.isEmpty(key)) {
            Log.w(TAG, "remove key is null");
            result = null;
        } else {
            result = this.pop(key);
        }
        return result;
    }
}
