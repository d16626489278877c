/*
 * Gson-mapped holder for one integer stored under the JSON key "quality"; when the key is absent
 * it stays 0.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class WirelessQuality {

    @SerializedName("quality")
    private int quality;

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    @Override
    public String toString() {
        // The label printed here is QueryWirelessQuality, not the class name, so searching logs
        // for the class name will not find it.
        return "QueryWirelessQuality{" + "quality=" + quality + '}';
    }
}
