/*
 * Holds one cached content row: an account, a key, a value kept both as plain text and in encoded
 * form, plus a version code and a modification time. ContentCacheHelper fills encodedDataValue
 * from dataValue before saving and restores dataValue from encodedDataValue after reading, so a
 * row read from storage may carry only the encoded form until the helper decodes it.
 */
package com.zennetra.picamera.data;

public class ContentCache {
    /**
     * Boxed Long, so it may stay null until a key is set.
     */
    private Long id;
    // default app version code
    private int appVersionCode = 20108;
    private String accountId;
    /**
     * Starts at the creation time in milliseconds; the helper's newest-row query sorts on this
     * field descending, so the largest modifyTime wins.
     */
    private long modifyTime = System.currentTimeMillis();
    private String dataKey;
    private String encodedDataValue;
    private String dataValue;

    public ContentCache() {
    }

    /**
     * Copies all seven fields; the String values are shared references, which is harmless because
     * strings are immutable.
     */
    public ContentCache(ContentCache contentCache) {
        this.id = contentCache.id;
        this.appVersionCode = contentCache.appVersionCode;
        this.accountId = contentCache.accountId;
        this.modifyTime = contentCache.modifyTime;
        this.dataKey = contentCache.dataKey;
        this.dataValue = contentCache.dataValue;
        this.encodedDataValue = contentCache.encodedDataValue;
    }

    /**
     * Leaves dataValue null and sets only the encoded form, so the plain value is present only
     * after the helper decodes it.
     */
    public ContentCache(Long id, int appVersionCode, String accountId, long modifyTime, String dataKey, String encodedDataValue) {
        this.id = id;
        this.appVersionCode = appVersionCode;
        this.accountId = accountId;
        this.modifyTime = modifyTime;
        this.dataKey = dataKey;
        this.encodedDataValue = encodedDataValue;
    }

    public ContentCache(Long id, int appVersionCode, String accountId, long modifyTime, String dataKey, String dataValue, String encodedDataValue) {
        this.id = id;
        this.appVersionCode = appVersionCode;
        this.accountId = accountId;
        this.modifyTime = modifyTime;
        this.dataKey = dataKey;
        this.dataValue = dataValue;
        this.encodedDataValue = encodedDataValue;
    }

    public String getAccountId() {
        return accountId;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getEncodedDataValue() {
        return encodedDataValue;
    }

    public String getDataKey() {
        return dataKey;
    }

    public String getDataValue() {
        return dataValue;
    }

    public Long getId() {
        return id;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setEncodedDataValue(String encodedDataValue) {
        this.encodedDataValue = encodedDataValue;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    @Override
    public String toString() {
        // Prints every field except encodedDataValue.
        return "TbContentCache{" +
                "id=" + id +
                ", appVersionCode=" + appVersionCode +
                ", accountId='" + accountId + '\'' +
                ", modifyTime=" + modifyTime +
                ", dataKey='" + dataKey + '\'' +
                ", dataValue='" + dataValue + '\'' +
                '}';
    }
}
