package com.zennetra.picamera.uploadlog.models;

/**
 * Reply to a log file upload: the id the feedback is then filed under.
 */
public class UploadLogResponse extends ApiResponse {
    private int uploadLogId;

    public int getUploadLogId() {
        return uploadLogId;
    }

    @Override
    public String toString() {
        return super.toString() + " uploadLogId=" + uploadLogId;
    }
}
