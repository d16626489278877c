/*
 * Holds the mutable state of one download: total and downloaded byte counts, a status code from
 * the STATUS_ constants, a paused flag and an error message. DownloadManager's callback group
 * writes these fields as events arrive: the status on each event, the downloaded size on progress,
 * and the error text on failure. The manager's tasks are then read back through the getters.
 */
package com.sky.clientcommon.download;

@SuppressWarnings({"unused", "SpellCheckingInspection"})
public class DownloadInfo {

    // Status codes in the order a download moves through them. IDLE is the initial value and the
    // one reset restores. The manager treats CANCELLED and FAILED tasks as finished, removing them
    // or recreating them on restart.
    public static final int
            STATUS_IDLE = 0,
            STATUS_PENDING = 1,
            STATUS_STARTED = 2,
            STATUS_PROGRESS = 3,
            STATUS_COMPLETED = 4,
            STATUS_CANCELLED = 5,
            STATUS_FAILED = 6;

    protected long totalSize;

    /**
     * 已下载大小
     */
    protected long downloadedSize;
    protected int status = STATUS_IDLE;
    protected boolean paused = false;
    protected String errorMsg = "";
    protected boolean success = false;

    public DownloadInfo() {
    }

    public DownloadInfo(long totalSize) {
        this.totalSize = totalSize;
    }

    public DownloadInfo(DownloadInfo copy) {
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getStatus() {
        return status;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public boolean isPaused() {
        return paused;
    }

    // Returns the counters, status, pause flag and error text to their initial values, so the
    // object can describe a fresh download.
    public void reset() {
        totalSize = 0;
        downloadedSize = 0;
        status = STATUS_IDLE;
        paused = false;
        errorMsg = "";
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
