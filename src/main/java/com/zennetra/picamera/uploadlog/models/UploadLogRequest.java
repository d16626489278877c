package com.zennetra.picamera.uploadlog.models;

import android.net.Uri;

/**
 * One tile of the feedback picture grid: type 0 is a picture (its file path kept in remark),
 * type 1 is the add tile.
 */
public class UploadLogRequest {
    private Uri fileUri;
    private String remark;
    private int type;

    public Uri getFileUri() {
        return fileUri;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
