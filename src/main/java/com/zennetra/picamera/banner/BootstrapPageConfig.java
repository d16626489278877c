/*
 * Splash-page settings that Gson reads from the bootstrapPageConfig object. They cover display
 * duration, skip and countdown flags, the images to draw and where the front image sits, and what
 * a tap does. BannerActionUtils picks the tap target from actionType together with androidValue;
 * the other fields are plain data for callers.
 */
package com.zennetra.picamera.banner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BootstrapPageConfig {

    /**
     * Values expected in frontImagePosition.
     */
    @Expose(serialize = false, deserialize = false)
    public static final String POSITION_TOP = "TOP";
    @Expose(serialize = false, deserialize = false)
    public static final String POSITION_CENTER = "CENTER";
    @Expose(serialize = false, deserialize = false)
    public static final String POSITION_BOTTOM = "BOTTOM";

    /**
     * androidValue that, together with a GOTO_ACTIVITY action, marks the cloud service shop
     * banner; matched ignoring case.
     */
    @Expose(serialize = false, deserialize = false)
    public static final String CLOUD_SERVICE_SHOP = "CloudServiceShop";

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("displayDuration")
    private int displayDuration;
    /**
     * An int, not a boolean, so the JSON must hold a number here. A JSON true or false makes Gson
     * fail with JsonSyntaxException; a missing key leaves 0.
     */
    @SerializedName("allowSkip")
    private int allowSkip;
    @SerializedName("showCountDown")
    private int showCountDown;
    /**
     * For GOTO_URL it must be non-empty for the config to count as a URL banner; for GOTO_ACTIVITY
     * it names the target and is compared with CLOUD_SERVICE_SHOP.
     */
    @SerializedName("androidValue")
    private String androidValue;
    @SerializedName("androidImageUrl")
    private String androidImageUrl;
    @SerializedName("frontImagePosition")
    private String frontImagePosition;
    @SerializedName("frontImageUrl")
    private String frontImageUrl;
    @SerializedName("backImageUrl")
    private String backImageUrl;
    @SerializedName("actionType")
    private String actionType;
    @SerializedName("actionValue")
    private String actionValue;
    @SerializedName("statisticsField")
    private String statisticsField;

    public String getActionType() {
        return actionType;
    }

    public String getActionValue() {
        return actionValue;
    }

    public int getAllowSkip() {
        return allowSkip;
    }

    public String getAndroidImageUrl() {
        return androidImageUrl;
    }

    public String getAndroidValue() {
        return androidValue;
    }

    public String getBackImageUrl() {
        return backImageUrl;
    }

    public int getDisplayDuration() {
        return displayDuration;
    }

    public String getFrontImagePosition() {
        return frontImagePosition;
    }

    public String getFrontImageUrl() {
        return frontImageUrl;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getShowCountDown() {
        return showCountDown;
    }

    public String getStatisticsField() {
        return statisticsField;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setActionValue(String actionValue) {
        this.actionValue = actionValue;
    }

    public void setAllowSkip(int allowSkip) {
        this.allowSkip = allowSkip;
    }

    public void setAndroidImageUrl(String androidImageUrl) {
        this.androidImageUrl = androidImageUrl;
    }

    public void setAndroidValue(String androidValue) {
        this.androidValue = androidValue;
    }

    public void setBackImageUrl(String backImageUrl) {
        this.backImageUrl = backImageUrl;
    }

    public void setDisplayDuration(int displayDuration) {
        this.displayDuration = displayDuration;
    }

    public void setFrontImagePosition(String frontImagePosition) {
        this.frontImagePosition = frontImagePosition;
    }

    public void setFrontImageUrl(String frontImageUrl) {
        this.frontImageUrl = frontImageUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowCountDown(int showCountDown) {
        this.showCountDown = showCountDown;
    }

    public void setStatisticsField(String statisticsField) {
        this.statisticsField = statisticsField;
    }
}
