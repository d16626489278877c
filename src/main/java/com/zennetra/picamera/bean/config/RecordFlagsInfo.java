/*
 * Holds one string under "RecordFlags"; Gson matches keys case-sensitively, so the capitalised key
 * must be kept exactly as it is.
 */
package com.zennetra.picamera.bean.config;

import com.google.gson.annotations.SerializedName;

public class RecordFlagsInfo extends BaseResponse {

    @SerializedName("RecordFlags")
    private String recordFlags;

    public String getRecordFlags() {
        return recordFlags;
    }

    public void setRecordFlags(String recordFlags) {
        this.recordFlags = recordFlags;
    }
}
