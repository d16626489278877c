/*
 * Holds a media file's name, relative path and URL, each mapped from the JSON key of the same
 * name.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

public class MediaFile {

    @SerializedName("name")
    private String name;
    @SerializedName("relativePath")
    private String relativePath;
    @SerializedName("url")
    private String url;

    public String getName() {
        return name;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
