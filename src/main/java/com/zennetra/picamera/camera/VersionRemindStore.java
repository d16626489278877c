/*
 * Keeps an in-memory map from key to the last version string seen, held in a lazily created
 * singleton; isNewVersion both compares and records, so only the first call with a given version
 * for a key returns true.
 */
package com.zennetra.picamera.camera;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.sky.clientcommon.AppLog;

/**
 * Stores the last version seen per key
 */
final public class VersionRemindStore {
    private static VersionRemindStore instance = null;
    private static final String LOG_TAG = "VersionRemindStore";
    private ArrayMap<String, String> versions;

    /**
     * get single instance
     */
    public static VersionRemindStore getInstance(){
        if (instance == null) {
            synchronized(VersionRemindStore.class) {
                instance = new VersionRemindStore();
            }
        }
        return instance;
    }


    /**
     * get version information
     */
    private String getVersion(String key) {
        return this.versions.get(key);
    }

    /**
     * put version info
     */
    private void putVersion(String key, String version) {
        this.versions.put(key, version);
    }

    private VersionRemindStore(){
        this.versions = new ArrayMap<String, String>();
    }

    /**
     * judge if is new version, storing it when it is
     */
    public boolean isNewVersion(String key, String version) {
        String oldVersion = this.getVersion(key);
        // TextUtils.equals treats two nulls as equal: a null version for an unseen key returns
        // false and stores nothing, while a non-null version such as key A, version 2 returns true
        // once and false on repeats.
        if (TextUtils.equals(oldVersion, version)) {
            AppLog.error(LOG_TAG, "isNeverRemind: same version.");
            return false;
        }

        this.putVersion(key, version);

        AppLog.error(LOG_TAG, "isNeverRemind: new version.");
        return true;
    }
}
