/*
 * A banner slot for one screen as Gson reads it, holding an id, names and the ordered banner items
 * for that screen.
 */
package com.zennetra.picamera.banner;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannerPage {

    /**
     * Gson leaves this 0 when the key is absent.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("typeName")
    private String typeName;
    /**
     * Null when the JSON omits the key, since Gson leaves unmatched fields at their defaults;
     * check before iterating.
     */
    @SerializedName("bannerConfigList")
    private List<BannerItem> bannerConfigList;

    public List<BannerItem> getBannerConfigList() {
        return bannerConfigList;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setBannerConfigList(List<BannerItem> bannerConfigList) {
        this.bannerConfigList = bannerConfigList;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
