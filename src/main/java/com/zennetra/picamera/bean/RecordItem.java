/*
 * Represents one record row built from a DeviceShareRecord, which the constructor copies into the
 * record's display fields. Instances sort newest first by startTime through compareTo. Fields the
 * constructor leaves unset, such as path and thumbnail, stay null until their setters are called.
 */
package com.zennetra.picamera.bean;

public class RecordItem implements Comparable<RecordItem> {

    /**
     * TYPE_VIDEO and TYPE_PHOTO are public int constants, 1 and 0.
     */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_PHOTO = 0;

    private String name;//名称
    private String deviceId;
    private long startTime;//时间
    private int status;//状态
    private String category;//分类
    private int code;
    private long size;
    private String coverUrl;
    private String pageUrl;
    private String thumbnail;
    private String path;
    private String filePath;
    private String description;

    /**
     * Copies the share record's fields across as follows: initiator alias to name, receiver alias
     * to deviceId, description to category, status to code, gmtCreate to size, gmtModified to
     * startTime, batchId to coverUrl, recordId to description, targetId to pageUrl and device name
     * to filePath. status is always set to 0.
     */
    public RecordItem(DeviceShareRecord item){
        this.name = item.getInitiatorAlias();
        this.deviceId = item.getReceiverAlias();
        this.category = item.getDescription();
        this.code = item.getStatus();
        this.size = item.getGmtCreate();
        this.startTime = item.getGmtModified();
        this.coverUrl = item.getBatchId();
        this.description = item.getRecordId();
        this.pageUrl = item.getTargetId();
        this.filePath = item.getDeviceName();
        this.status = 0;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public int compareTo(RecordItem o) {
        // The comparison runs from the other item to this one, so the order is descending: with
        // startTimes 200 and 100, the first item's compareTo returns -1 and it sorts ahead.
        return Long.valueOf(o.getStartTime()).compareTo(this.startTime);
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public long getSize() {
        return size;
    }

    public String getCategory() {
        return category;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDescription() {
        return description;
    }

    public int getCode() {
        return code;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
