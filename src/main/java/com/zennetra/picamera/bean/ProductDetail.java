/*
 * Holds a product's icon string and two names, which Gson maps from the keys product_icon,
 * product_name_zh and product_name_en.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

public class ProductDetail {

    @SerializedName(value = "product_icon")
    private String icon;

    @SerializedName(value = "product_name_zh")
    private String zhName;

    @SerializedName(value = "product_name_en")
    private String enName;


    public String getEnName() {
        return enName;
    }

    public String getIcon() {
        return icon;
    }

    public String getZhName() {
        return zhName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setZhName(String zhName) {
        this.zhName = zhName;
    }

    /**
     * Quotes each field, so a missing value prints as 'null' rather than blank.
     */
    @Override
    public String toString() {
        return "ProductDetail{" +
                "icon='" + icon + '\'' +
                ", zhName='" + zhName + '\'' +
                ", enName='" + enName + '\'' +
                '}';
    }
}
