/*
 * Gson-mapped holder for one integer stored under the JSON key "enable"; when the key is absent it
 * stays 0.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class EnableConfig {

    @SerializedName("enable")
    private int enable;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
