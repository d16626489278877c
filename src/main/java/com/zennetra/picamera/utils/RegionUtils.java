/*
 * Keeps the app's region and server hosts in step. syncRegion looks up the region for a phone code
 * over the network, stores it on App and persists it through saveRegion; it does not apply the
 * region's hosts, which takes a separate initAppHost call. initAppHost passes the "app" and
 * "webapp" hosts to SkyHttpConstants and resets the Retrofit clients when either setter returns
 * true. loadDefaultRegion parses a region record built into the code.
 */
package com.zennetra.picamera.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BuildConfig;
import com.zennetra.picamera.data.ContentCache;
import com.zennetra.picamera.data.ContentCacheHelper;
import com.zennetra.picamera.login.model.RegionInfo;
import com.zennetra.picamera.login.model.RegionListResponse;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.SkyHttpConstants;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Response;

/**
 *
 *  用来同步域名、国家信息
 */

public class RegionUtils {
    private static final String TAG = "RegionUtils";
    private static String[] COUNTRY_CODES = {"971", "994", "92", "970", "63", "82", "855", "974", "856", "961", "960", "60", "976", "95", "977", "81", "966", "94", "66", "993", "673",
            "91", "852", "65", "967", "964", "972", "91", "62", "84", "86", "1"};
    private static List<String> cachedCodes;

    public static boolean isRegionValid(String phoneCode) {
        return true;
    }

    public static RegionInfo loadDefaultRegion() {
        RegionInfo info = null;
        // The embedded record's serverDomainNameList has one "app" and one "webapp" entry, the two
        // functions initAppHost acts on.
        String regionEntity = "{\"id\":\"1123598821738675234\",\"countryName\":\"ประเทศไทย\",\"domainAbbreviation\":\"TH\",\"phoneCode\":\"66\",\"serverDomainName\":\"\",\"language\":\"\",\"commonlyUsed\":0,\"remark\":\"泰国\",\"countryCode\":\"TH\",\"countryTimeZoneInfo\":[{\"id\":75,\"countryId\":\"1123598821738675234\",\"nameChn\":\"(UTC+07:00)曼谷，河内，雅加达\",\"nameEng\":\"(UTC+07:00) Bangkok, Hanoi, Jakarta\",\"deviationAmount\":25200000,\"remark\":\"泰国-曼谷\"}],\"serverDomainNameList\":[{\"function\":\"app\",\"serverDomainName\":\"ap-southeast-1-app.camera-cloud.example\"},{\"function\":\"webapp\",\"serverDomainName\":\"ap-southeast-1-webapp.camera-cloud.example\"}]}";
        try {
            info = new Gson().fromJson(regionEntity, RegionInfo.class);
            AppLog.error(TAG, "regionInfo:" + info);
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
            AppLog.info(TAG, "parse region timezone" + " error:" + ex.toString());
        }

        return info;
    }

    /**
     * 初始化APP、webapp地址
     * @param region
     */
    public static void initAppHost(RegionInfo region) {
        AppLog.error(TAG, "initAppHost:" + region);
        if (null == region) {
            AppLog.error(TAG, "region is null");
            return;
        }

        List<RegionInfo.HostInfo> hosts = region.getServerDomainNameList();
        if ((null == hosts) || (hosts.isEmpty())) {
            AppLog.warn(TAG, "region is null");
            return;
        }

        // hostChanged stays true once either setter has returned true, so the reset after the loop
        // runs at most once; entries with any other function are skipped.
        boolean hostChanged = false;
        boolean curChanged = false;
        for (RegionInfo.HostInfo info : hosts) {
            if (TextUtils.equals("app", info.getFunction())) {
                curChanged = SkyHttpConstants.setBaseUrl(info.getServerDomainName());
            } else if (TextUtils.equals("webapp", info.getFunction())) {
                curChanged = SkyHttpConstants.setWebappUrl(info.getServerDomainName());
            } else {
                continue;
            }

            // Same as hostChanged |= curChanged. Example: the "app" setter returns false, then
            // "webapp" returns true; the first pass continues, the second sets hostChanged, and
            // the clients are reset.
            if ((!hostChanged) && (!curChanged)) {
                continue;
            }
            hostChanged = true;

        }

        AppLog.error(TAG, "hostChange:" + hostChanged);
        if (hostChanged) {
            RetrofitClients.resetInstances();
        }
    }

    /**
     * 根据手机区号获取地址信息，同步等待。
     * @param phoneCode 电话区号
     */
    public static void syncRegion(final String phoneCode) {
        // Blocks the caller until the lookup thread finishes. With no region saved yet (a new
        // user) the region is looked up by the phone code like any other mismatch.
        AppLog.debug(TAG, "initRegionSync:" + phoneCode);
        RegionInfo current = App.getInstance().getRegionInfo();
        // A null saved region never matches here, so the network lookup runs.
        if (current != null && TextUtils.equals(phoneCode, current.getPhoneCode())) {
            AppLog.error(TAG, "phone code is right!");
            return;
        }


        final CountDownLatch countDownLatch = new CountDownLatch(1);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The request runs on a new thread while the calling thread waits on the latch, so
                // callers see the result as if the call were synchronous.
                Call<RegionListResponse> call = RetrofitClients.getAppApi().getCountryInfoList();
                Response<RegionListResponse> result = null;
                try {
                    result = call.execute();
                    AppLog.debug(TAG, "initRegionSync:" + result);
                    if ((null != result) && (result.body() != null) &&
                            (result.body().getData() != null)) {
                        // Only the first region whose phone code matches is stored; if none match,
                        // or the body or its data is null, App's region and the cache stay
                        // unchanged.
                        for (RegionInfo region : result.body().getData()) {
                            if (TextUtils.equals(region.getPhoneCode(), phoneCode)) {
                                AppLog.debug(TAG, "regionInfo:" + region);
                                App.getInstance().setRegionInfo(region);
                                saveRegion(region);
                                break;
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Counting down in finally releases the waiting caller even when execute
                    // throws, checked or unchecked; without it await would block forever.
                    countDownLatch.countDown();
                }
            }
        });
        thread.start();
        try {
            // If the waiting thread is interrupted, the method returns while the lookup may still
            // run and set the region later.
            countDownLatch.await();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    public static void saveRegion(RegionInfo regionInfo) {
        Gson gson = new Gson();
        if (null != regionInfo) {
            // The delete for account "common_id_tag" and key "regionInfo" runs before the save
            // under the same pair; the stored value is the region as Gson JSON, stamped with the
            // build's version code and the current time.
            ContentCacheHelper.getInstance().deleteByAccountAndKey("common_id_tag", "regionInfo");
            ContentCache infoCache = new ContentCache();
            infoCache.setAppVersionCode(BuildConfig.VERSION_CODE);
            infoCache.setModifyTime(System.currentTimeMillis());
            infoCache.setAccountId("common_id_tag");
            infoCache.setDataKey("regionInfo");
            infoCache.setDataValue(gson.toJson(regionInfo));
            ContentCacheHelper.getInstance().saveContentCache(infoCache);
        }
    }
}
