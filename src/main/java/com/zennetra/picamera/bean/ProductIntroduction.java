/*
 * Holds a product introduction: a description text, a list of SettingItem entries and a list of
 * StyleIntroduction entries, all mapped from JSON. Both nested classes are static, so Gson can
 * build them without an outer instance. In all three classes the JSON key desc maps to the field
 * description.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductIntroduction {

    @SerializedName("desc")
    private String description;
    /**
     * This list, like styleIntroduce, is null when the JSON omits its key; the getters return the
     * stored reference.
     */
    @SerializedName("settings")
    private List<SettingItem> settings;
    @SerializedName("styleIntroduce")
    private List<StyleIntroduction> styleIntroduce;

    public String getDescription() {
        return description;
    }

    public List<SettingItem> getSettings() {
        return settings;
    }

    public List<StyleIntroduction> getStyleIntroduce() {
        return styleIntroduce;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSettings(List<SettingItem> settings) {
        this.settings = settings;
    }

    public void setStyleIntroduce(List<StyleIntroduction> styleIntroduce) {
        this.styleIntroduce = styleIntroduce;
    }

    /**
     * Each entry names a module and gives its description and an int style.
     */
    public static class SettingItem {

        @SerializedName("module")
        private String module;
        @SerializedName("desc")
        private String description;
        @SerializedName("style")
        private int style;

        public String getDescription() {
            return description;
        }

        public String getModule() {
            return module;
        }

        public int getStyle() {
            return style;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public void setStyle(int style) {
            this.style = style;
        }
    }

    /**
     * Each entry gives a description for one int style value.
     */
    public static class StyleIntroduction {

        @SerializedName("style")
        private int style;
        @SerializedName("desc")
        private String description;

        public String getDescription() {
            return description;
        }

        public int getStyle() {
            return style;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setStyle(int style) {
            this.style = style;
        }
    }
}
