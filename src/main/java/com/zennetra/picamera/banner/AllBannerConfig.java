/*
 * Root of the banner configuration. Gson reads it from a response's data field and
 * BannerConfigUtils stores it as JSON in the content cache. It holds the splash-page config and
 * the per-screen banner slots, plus the action-type strings that click handling compares ignoring
 * case.
 */
package com.zennetra.picamera.banner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AllBannerConfig {

    @Expose(serialize = false, deserialize = false)
    public static final String ACTION_GOTO_URL = "GOTO_URL";
    @Expose(serialize = false, deserialize = false)
    public static final String ACTION_GOTO_ACTIVITY = "GOTO_ACTIVITY";
    @Expose(serialize = false, deserialize = false)
    public static final String ACTION_NO_ACTION = "NO_ACTION";

    @SerializedName("bootstrapPageConfig")
    private BootstrapPageConfig bootstrapPageConfig;

    @SerializedName("normalBannerConfig")
    private NormalBannerConfig normalBannerConfig;

    public BootstrapPageConfig getBootstrapPageConfig() {
        return bootstrapPageConfig;
    }

    public NormalBannerConfig getNormalBannerConfig() {
        return normalBannerConfig;
    }

    public void setBootstrapPageConfig(BootstrapPageConfig data) {
        this.bootstrapPageConfig = data;
    }

    public void setNormalBannerConfig(NormalBannerConfig bannerConfig) {
        this.normalBannerConfig = bannerConfig;
    }
}
