/*
 * Carries a file entry's name, paths, remote URL, checksum, MIME type, modified time and a checked
 * flag, or, when built from a RefreshTokenInfo, the same slots hold account data instead. The
 * token constructor fills fileName from the account or phone, filePath from the user id,
 * thumbnailPath from the user name, remoteUrl from the open id, md5 from the access token,
 * mimeType from the refresh token and modifiedTime from the expiry. Readers must know which
 * constructor built a record to read its fields correctly.
 */
package com.zennetra.picamera.data;

import android.text.TextUtils;

import com.zennetra.picamera.skyhttp.auth.RefreshTokenInfo;

public class FileRecord {
    private String fileName;
    private String filePath;
    private String thumbnailPath;
    private String remoteUrl;
    private String md5; // access token
    private String mimeType; // refresh token
    private long modifiedTime; // expires in

    public FileRecord() {

    }

    public FileRecord(RefreshTokenInfo tokenInfo) {
        // A null token leaves every field at its default: null strings, zero time and an unchecked
        // flag.
        if (tokenInfo == null) {
            return;
        }

        fileName = tokenInfo.getAccount();

        // When the account contains the phone, the name is cut down to the phone alone; e.g.
        // account "user_5551234" with phone "5551234" gives fileName "5551234", while an empty
        // phone keeps the account. The account must be non-null whenever the phone is non-empty,
        // since contains is called on it.
        if (!TextUtils.isEmpty(tokenInfo.getPhone()) && fileName.contains(tokenInfo.getPhone())) {
            fileName = tokenInfo.getPhone();
        }

        filePath = tokenInfo.getUserId(); // reuse filePath for user id
        thumbnailPath = tokenInfo.getUserName(); // reuse thumb nail path for user name
        remoteUrl = tokenInfo.getOpenId();
        md5 = tokenInfo.getAccessToken(); // reuse md5 for access token
        mimeType = tokenInfo.getRefreshToken(); // reuse MIME type for refresh token
        modifiedTime = tokenInfo.getExpiresIn(); // reuse modified time for expires in
    }

    public FileRecord(String fileName, String filePath, String thumbnailPath, String remoteUrl, String md5, String mimeType, long modifiedTime) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.thumbnailPath = thumbnailPath;
        this.remoteUrl = remoteUrl;
        this.md5 = md5;
        this.mimeType = mimeType;
        this.modifiedTime = modifiedTime;
    }

    public String getMd5() {
        return this.md5;
    }

    public long getModifiedTime() {
        return this.modifiedTime;
    }

    public String getRemoteUrl() {
        return this.remoteUrl;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getThumbnailPath() {
        return this.thumbnailPath;
    }

    /**
     * No constructor sets this flag, so every record starts unchecked and only setChecked changes
     * it.
     */
    private boolean checked;

    public boolean isChecked() {
        return this.checked;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

}
