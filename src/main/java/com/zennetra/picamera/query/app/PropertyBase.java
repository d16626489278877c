/*
 * Base for timestamped properties, holding the "time" value that each typed property inherits.
 */
package com.zennetra.picamera.query.app;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class PropertyBase {

    @SerializedName("time")
    private long timestamp = 0L;

    public void copyFrom(PropertyBase pb) {
        // A null source resets the timestamp to 0.
        timestamp = pb != null ? pb.timestamp : 0L;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isValid() {
        // Zero counts as valid, so a fresh instance is valid; only a negative timestamp is not.
        return timestamp >= 0L;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Serializes with the runtime class, so subclass fields appear, and writes null fields
        // instead of skipping them.
        return new GsonBuilder().serializeNulls().create().toJson(this, getClass());
    }

}
