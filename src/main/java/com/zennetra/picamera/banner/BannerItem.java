/*
 * One banner entry that Gson parses from a page's list: the image to show, a statistics field, and
 * what a tap does. The tap is given by action type and value and is handled by
 * BannerConfigUtils.handleBannerClick.
 */
package com.zennetra.picamera.banner;

import com.google.gson.annotations.SerializedName;

public class BannerItem {

    /**
     * Compared ignoring case against the AllBannerConfig action constants; any other value makes a
     * tap do nothing.
     */
    @SerializedName("actionType")
    private String actionType;
    @SerializedName("actionValue")
    private String actionValue;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("statisticsField")
    private String statisticsField;

    public String getActionType() {
        return actionType;
    }

    public String getActionValue() {
        return actionValue;
    }

    public String getImageUrl() {
        return imageUrl;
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

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setStatisticsField(String statisticsField) {
        this.statisticsField = statisticsField;
    }
}
