package com.zennetra.picamera.cloudvideo;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

/**
 * JSON结构 CloudRecordFlags 定义。
 * <pre>{@code
 *   public class CloudRecordFlags {
 *          private String recordFlags;
 *   }
 * }</pre>
 */
@TargetJsonORM
public class CloudRecordFlags {

    @SerializedName("recordFlags")
    private String recordFlags;

    public String getRecordFlags() {
        return recordFlags;
    }

    public void setRecordFlags(String recordFlags) {
        this.recordFlags = recordFlags;
    }
}
