/*
 * Keeps the server's banner configuration in the content cache as one JSON entry under a fixed
 * account tag and key. It reads that entry back for the splash page and for the home and my-page
 * banners. fetchAllBannerConfig runs a blocking Retrofit call when subscribed, caches the data
 * only while the market is allowed, and emits the response. The read methods parse the cache
 * afresh on each call and return null when nothing usable is stored.
 */
package com.zennetra.picamera.banner;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BuildConfig;
import com.zennetra.picamera.data.ContentCache;
import com.zennetra.picamera.data.ContentCacheHelper;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.utils.AccountStateUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.InterruptedIOException;
import java.util.List;

import retrofit2.Response;

public class BannerConfigUtils {

    private static final String TAG = "BannerConfigUtils";

    /**
     * Returns the newest cached config saved under this app's version code, or null when there is
     * none or its text is empty. A fresh ContentCache is parsed on every call; nothing is held in
     * memory.
     */
    public static AllBannerConfig readAllBannerConfig() {
        ContentCache result = null;
        long lastModifyTime = 0;
        AllBannerConfig config = null;
        List<ContentCache> caches = ContentCacheHelper.getInstance().queryContentCaches("common_id_tag", "AllBanner");
        // pick the most recently saved entry with the matching version code
        for (ContentCache cache: caches) {
            // With >=, the later entry in query order wins when two share a modify time. Entries
            // saved under another version code are skipped, so after an app update reads return
            // null until a new config is saved.
            if (cache.getAppVersionCode() == BuildConfig.VERSION_CODE && cache.getModifyTime() >= lastModifyTime) {
                result = cache;
                lastModifyTime = cache.getModifyTime();
            }
        }

        // An empty or missing data value yields null; malformed JSON makes Gson throw
        // JsonSyntaxException, which is not caught here.
        if (result != null && (!TextUtils.isEmpty(result.getDataValue()))) {
            Gson mGson = new Gson();
            config = mGson.fromJson(result.getDataValue(), AllBannerConfig.class);
        }

        return config;
    }

    /**
     * Null when nothing is cached, and also when the cached JSON has no bootstrapPageConfig
     * object.
     */
    public static BootstrapPageConfig readBootstrapPageConfig() {
        AllBannerConfig allBannerConfig = readAllBannerConfig();
        if (allBannerConfig == null) {
            AppLog.error(TAG, "getBannerConfigFromDb: allBannerConfig is null");
            return null;
        }
        return allBannerConfig.getBootstrapPageConfig();
    }

    /**
     * The root, the normal config and the home slot can each be null; the first two cases are
     * logged, while a missing home slot returns null silently.
     */
    public static BannerPage readHomePageBanners() {
        AllBannerConfig allBannerConfig = readAllBannerConfig();
        if (allBannerConfig == null) {
            AppLog.error(TAG, "getBannerConfigFromDb: allBannerConfig is null");
            return null;
        }
        NormalBannerConfig normalBannerConfig = allBannerConfig.getNormalBannerConfig();
        if (normalBannerConfig != null) {
            return normalBannerConfig.getHomePage();
        } else {
            AppLog.error(TAG, "getBannerConfigFromDb: normalBannerConfig is null");
            return null;
        }
    }

    public static BannerPage readMyPageBanners() {
        AllBannerConfig allBannerConfig = readAllBannerConfig();
        if (allBannerConfig == null) {
            AppLog.error(TAG, "getBannerConfigFromDb: allBannerConfig is null");
            return null;
        }
        NormalBannerConfig normalBannerConfig = allBannerConfig.getNormalBannerConfig();
        if (normalBannerConfig != null) {
            return normalBannerConfig.getMyPage();
        } else {
            AppLog.error(TAG, "getBannerConfigFromDb: normalBannerConfig is null");
            return null;
        }
    }
    /**
     * Only GOTO_URL opens a screen, and only while the market is allowed: CloudMarketActivity gets
     * the action value and a null device. GOTO_ACTIVITY is only logged; NO_ACTION and unknown
     * types do nothing.
     */
    public static void handleBannerClick(Activity activity, BannerItem banner) {
        if (AllBannerConfig.ACTION_GOTO_URL.equalsIgnoreCase(banner.getActionType())) {
            if (!AccountStateUtils.isMarketAllowed()) {
                AppLog.error(TAG, "cloud storage is disable, ignore jump");
                return;
            }
            CloudMarketActivity.startWithDevice(activity, null, banner.getActionValue());
        } else if (AllBannerConfig.ACTION_GOTO_ACTIVITY.equalsIgnoreCase(banner.getActionType())) {
            AppLog.warn(TAG, "processBannerClick: type: " + "goto_activity");
        }
    }

    /**
     * Cold Observable: every subscription repeats the blocking execute() call on the subscribing
     * thread, so subscribe on a background scheduler.
     */
    public static Observable<BannerResponse> fetchAllBannerConfig() {
        return Observable.create(new ObservableOnSubscribe<BannerResponse>() {

            @Override
            public void subscribe(ObservableEmitter<BannerResponse> emitter) throws Exception {
                // Fallback emitted when there is no body or the call is interrupted; it carries
                // the HTTP code only if a response arrived.
                BaseResponse baseResponseInfo = new BannerResponse();
                try {
                    Response<BannerResponse> response = RetrofitClients.getMainApi().getAllBannerConfig("IPC").execute();
                    baseResponseInfo.setCode(response.code());
                    BannerResponse responseInfo = response.body();
                    AppLog.debug(TAG, "response baseResponseInfo: " + responseInfo);
                    // Caching depends on market permission, but the body is emitted either way.
                    if (responseInfo != null) {
                        if(AccountStateUtils.isMarketAllowed()){
                            saveAllBannerConfig(responseInfo.getData());
                        }
                        emitter.onNext(responseInfo);
                    } else {
                        emitter.onNext((BannerResponse) baseResponseInfo);
                    }
                } catch (InterruptedIOException ex) {
                    ex.printStackTrace();
                    emitter.onNext((BannerResponse)baseResponseInfo);
                }
                // On both handled paths the subscriber receives one onNext followed by onComplete.
                emitter.onComplete();
            }
        });
    }

    /**
     * A null config is ignored and the previous cache stays. The version code here must match
     * readAllBannerConfig.
     */
    public static void saveAllBannerConfig(AllBannerConfig config) {
        Gson mGson = new Gson();
        if (config != null) {
            ContentCache cache = new ContentCache();
            cache.setAppVersionCode(BuildConfig.VERSION_CODE);
            cache.setModifyTime(System.currentTimeMillis());
            cache.setAccountId("common_id_tag");
            cache.setDataKey("AllBanner");
            cache.setDataValue(mGson.toJson(config));
            // Earlier entries under this tag and key are deleted first, whatever their version
            // code, then the new entry is saved.
            ContentCacheHelper.getInstance().deleteByAccountAndKey("common_id_tag", "AllBanner");
            ContentCacheHelper.getInstance().saveContentCache(cache);
        }
    }
}
