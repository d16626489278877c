/*
 * Gson-mapped bean for one cloud recording download: the file URL plus integer status and progress
 * values, read from JSON keys of the same names. It has plain getters and setters, and toString
 * gives a one-line dump for logging.
 */
package com.zennetra.picamera.cloudvideo;

import com.google.gson.annotations.SerializedName;

/**
 * JSON结构 CloudRecordDownload 定义：云录像下载文件。
 * <pre>{@code
 *       public class CloudRecordDownload {
 *           private int status;         // 云录像下载状态
 *           private String url;         // 下载文件网络地址
 *           private int progress;       // 下载进度
 *       }
 * }</pre>
 */
public class CloudRecordDownload {

    @SerializedName("url")
    private String url;

    @SerializedName("status")
    private int status;

    @SerializedName("progress")
    private int progress;

    public int getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // For a fresh object this yields "url: null, status: 0, progress: 0", because a null url
        // is concatenated as the text null.
        String string = "";
        string += "url: " + url;
        string += ", status: " + status;
        string += ", progress: " + progress;
        return string;
    }
}
