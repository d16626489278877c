/*
 * Checks at startup that the app is wired for the production channel. The SDK API environment must
 * be "release" and the init parameters must name the production environment and the published
 * scope. The user/pay base URL must equal UrlConstants.APP_HOST, and the web-app URL must equal
 * UrlConstants.WEBAPP_HOST. The tests run in the order check lists them, and the first mismatch
 * throws IllegalStateException.
 */
package com.zennetra.picamera.envcheck;

import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.zennetra.picamera.discovery.AliSdkInit;
import com.zennetra.picamera.skyhttp.SkyHttpConstants;

/**
 * 检查阿里正式渠道的哨兵
 */
public class AliProductionChannelSentinel implements AliChannelSentinel {

    @Override
    public void check() {
        checkApiEnv();
        checkProductEnv();
        checkProductScope();
        // checkUserHost only delegates to checkUserPayHost, so the same base URL comparison runs
        // twice in a row.
        checkUserHost();
        checkUserPayHost();
        checkCloudMarketHost();
    }
    private void checkApiEnv() {
        String apiEnv = GlobalConfig.getInstance().getApiEnv();
        // Null and empty are caught first with their own message.
        if (TextUtils.isEmpty(apiEnv)) {
            throw new IllegalStateException("checkApiEnv() failed, GlobalConfig's apiEnv is empty.");
        } else if (!TextUtils.equals(apiEnv, "release")) {
            throw new IllegalStateException("checkApiEnv() failed. GlobalConfig's apiEnv is not ONLINE type. apiEnv: " + apiEnv);
        }
    }

    private void checkProductEnv() {
        AliSdkInit.InitParams aliSdkInitParams = AliSdkInit.createInitParams();
        if (!TextUtils.equals(aliSdkInitParams.getProductEnv(), "production")) {
            throw new IllegalStateException("aliProductionChannel must be initialize ali SDK which productEnv = [production], but current productEnv = ["
                + aliSdkInitParams.getProductEnv() + "]");
        }
    }

    private void checkProductScope() {
        AliSdkInit.InitParams aliSdkInitParams = AliSdkInit.createInitParams();
        if (!TextUtils.equals(aliSdkInitParams.getProductScope(), "product_scope_published")) {
            throw new IllegalStateException("aliProductionChannel must be initialize ali SDK which productScope = [product_scope_published], but current productScope = ["
                + aliSdkInitParams.getProductScope() + "]");
        }
    }

    private void checkUserHost() {
        checkUserPayHost();
    }

    private void checkUserPayHost() {
        // This is exact string equality, so a difference in scheme or trailing slash alone fails
        // the check.
        if (!TextUtils.equals(SkyHttpConstants.BASE_URL, UrlConstants.APP_HOST)) {
            throw new IllegalStateException("user and pay host is [" + SkyHttpConstants.BASE_URL +
                    "], but require: " + UrlConstants.APP_HOST);
        }
    }

    private void checkCloudMarketHost() {
        if (!TextUtils.equals(SkyHttpConstants.WEBAPP_URL, UrlConstants.WEBAPP_HOST)) {
            throw new IllegalStateException("vendor cloud market h5 host is [" + SkyHttpConstants.WEBAPP_URL +
                    "], but require: [" + UrlConstants.WEBAPP_HOST + "]");
        }
    }
}
