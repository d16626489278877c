/*
 * Classifies a splash-page config by its action type, ignoring case; both checks read androidValue
 * rather than actionValue.
 */
package com.zennetra.picamera.banner;

import android.text.TextUtils;

public class BannerActionUtils {

    /**
     * config must be non-null; a null action type or value just yields false.
     */
    public static boolean isGotoUrlBanner(BootstrapPageConfig config) {
        return AllBannerConfig.ACTION_GOTO_URL.equalsIgnoreCase(config.getActionType()) &&
                !TextUtils.isEmpty(config.getAndroidValue());
    }

    public static boolean isCloudServiceShopBanner(BootstrapPageConfig config) {
        return AllBannerConfig.ACTION_GOTO_ACTIVITY.equalsIgnoreCase(config.getActionType()) &&
                BootstrapPageConfig.CLOUD_SERVICE_SHOP.equalsIgnoreCase(config.getAndroidValue());
    }

}
