/*
 * Plain Gson model of the "app" object in an update response, holding names, package name, icon
 * paths, descriptions and integer counters. Gson fills the fields directly by reflection using the
 * @SerializedName keys, so the setters serve only code that builds or edits an instance. Keys
 * absent from the JSON leave ints at 0 and the strings and the list null. No method validates or
 * derives anything.
 */
package com.zennetra.picamera.update;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Silences the inspection warnings that most accessors are never called and could have narrower
 * visibility.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class AppInfo {
    // The JSON key "id" fills appId; renaming the Java field leaves parsing unchanged as long as
    // the annotation stays.
    @SerializedName("id")
    private int appId;// 应用ID
    @SerializedName("name")
    private String name;
    @SerializedName("firstLetter")
    private String firstLetter;
    @SerializedName("aliasName")
    private String aliasName;
    @SerializedName("author")
    private String author;
    @SerializedName("totalNum")
    private int totalNum;
    // The key "startlevel" differs from the field name only in case, and Gson matches the
    // annotation's exact spelling.
    @SerializedName("startlevel")
    private int startLevel;
    @SerializedName("shortDesc")
    private String shortDesc;
    // The short keys siconPath, biconPath, bgiconPath and preiconPaths map to smallIconPath,
    // bigIconPath, bgIconPath and preIconPaths.
    @SerializedName("siconPath")
    private String smallIconPath;
    @SerializedName("biconPath")
    private String bigIconPath;
    @SerializedName("packageName")
    private String packageName;// 应用包名
    @SerializedName("controlStyle")
    private String controlStyle;
    @SerializedName("downloadNum")
    private int downloadNum;
    @SerializedName("beeCoin")
    private int beeCoin;
    @SerializedName("weiPoint")
    private int weiPoint;
    // Declared as ArrayList, so Gson builds an ArrayList for the JSON array.
    @SerializedName("preiconPaths")
    private ArrayList<String> preIconPaths;
    @SerializedName("description")
    private String description;
    @SerializedName("upNum")
    private int upNum;
    @SerializedName("bgiconPath")
    private String bgIconPath;
    @SerializedName("weiCoin")
    private int weiCoin;
    @SerializedName("visualDownloadNum")
    private int visualDownloadNum;
    @SerializedName("minSdkVersion")
    private int minSdkVersion;
    @SerializedName("searchNum")
    private int searchNum;
    @SerializedName("hide")
    private int hide;
    @SerializedName("review")
    private int review;
    @SerializedName("safeCert")
    private int safeCert;

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBeeCoin(int beeCoin) {
        this.beeCoin = beeCoin;
    }

    public void setBgIconPath(String bgIconPath) {
        this.bgIconPath = bgIconPath;
    }

    public void setBigIconPath(String bigIconPath) {
        this.bigIconPath = bigIconPath;
    }

    public void setControlStyle(String controlStyle) {
        this.controlStyle = controlStyle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadNum(int downloadNum) {
        this.downloadNum = downloadNum;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setMinSdkVersion(int minSdkVersion) {
        this.minSdkVersion = minSdkVersion;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    // Stores the given list without copying it, so later changes to that list show through this
    // object.
    public void setPreIconPaths(ArrayList<String> preIconPaths) {
        this.preIconPaths = preIconPaths;
    }

    public void setReview(int review) {
        this.review = review;
    }

    public void setSafeCert(int safeCert) {
        this.safeCert = safeCert;
    }

    public void setSearchNum(int searchNum) {
        this.searchNum = searchNum;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public void setSmallIconPath(String smallIconPath) {
        this.smallIconPath = smallIconPath;
    }

    public void setStartLevel(int startLevel) {
        this.startLevel = startLevel;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setUpNum(int upNum) {
        this.upNum = upNum;
    }

    public void setVisualDownloadNum(int visualDownloadNum) {
        this.visualDownloadNum = visualDownloadNum;
    }

    public void setWeiCoin(int weiCoin) {
        this.weiCoin = weiCoin;
    }

    public void setWeiPoint(int weiPoint) {
        this.weiPoint = weiPoint;
    }


    public String getAliasName() {
        return aliasName;
    }

    public String getAuthor() {
        return author;
    }

    public int getBeeCoin() {
        return beeCoin;
    }

    public String getBgIconPath() {
        return bgIconPath;
    }

    public String getBigIconPath() {
        return bigIconPath;
    }

    public String getControlStyle() {
        return controlStyle;
    }

    public String getDescription() {
        return description;
    }

    public int getDownloadNum() {
        return downloadNum;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public int getHide() {
        return hide;
    }

    public int getAppId() {
        return appId;
    }

    public int getMinSdkVersion() {
        return minSdkVersion;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    // Returns the stored list itself, so changes a caller makes alter this object.
    public ArrayList<String> getPreIconPaths() {
        return preIconPaths;
    }

    public int getReview() {
        return review;
    }

    public int getSafeCert() {
        return safeCert;
    }

    public int getSearchNum() {
        return searchNum;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getSmallIconPath() {
        return smallIconPath;
    }

    public int getStartLevel() {
        return startLevel;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getUpNum() {
        return upNum;
    }

    public int getVisualDownloadNum() {
        return visualDownloadNum;
    }

    public int getWeiCoin() {
        return weiCoin;
    }

    public int getWeiPoint() {
        return weiPoint;
    }

}
