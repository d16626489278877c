/*
 * Runs the launch screen: it decides whether the user must log in, and after a login it loads an
 * advertiser config, picks a splash ad source and then opens HomeActivity. After a login the chain
 * runs onLoginSuccess, which uses a cached config or requests a fresh one, then loadAdsShownInfo,
 * which gives the AdManager the stored display history, then selectAdSdk, which chooses the ADSuyi
 * SDK path, the SplashAdController path or no ad. The ad paths end in gotoCameraListPage when the
 * ad closes, is skipped or fails. Config and display history are kept as JSON strings in
 * AppPreferences, and recordAdShown updates that history when a splash ad is closed or skipped.
 */
package com.zennetra.picamera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.admobiletop.adsuyi.ADSuyiSdk;
import cn.admobiletop.adsuyi.ad.ADSuyiSplashAd;
import cn.admobiletop.adsuyi.ad.data.ADSuyiAdInfo;
import cn.admobiletop.adsuyi.ad.entity.ADSuyiAdSize;
import cn.admobiletop.adsuyi.ad.entity.ADSuyiExtraParams;
import cn.admobiletop.adsuyi.ad.error.ADSuyiError;
import cn.admobiletop.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.admobiletop.adsuyi.config.ADSuyiInitConfig;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.discovery.AliSdkInit;
import com.zennetra.picamera.ads.AdEvent;
import com.zennetra.picamera.ads.AdEventListener;
import com.zennetra.picamera.ads.AdManager;
import com.zennetra.picamera.ads.AdPlatform;
import com.zennetra.picamera.ads.AdPosition;
import com.zennetra.picamera.ads.AdSelection;
import com.zennetra.picamera.ads.AdShownInfo;
import com.zennetra.picamera.ads.AdvertiserConfig;
import com.zennetra.picamera.ads.AdvertiserConfigResponse;
import com.zennetra.picamera.ads.SplashAdController;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.login.RegionSelectActivity;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.LoginTypeHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseActivity implements SplashView {

    private static final String TAG = "SplashActivity";

    /**
     * Created in onCreate; onPrepare uses it to choose between logout and login.
     */
    private SplashActions splashPresenter;

    /**
     * Set in initViews2 from R.id.splash_container and handed to both SplashAdController and
     * ADSuyiSplashAd as the view they draw into.
     */
    private ViewGroup adContainer;

    /**
     * Rebuilt on each showSkyworthSplashAd call; the listener reads this field to call show(), so
     * it is assigned before load() runs.
     */
    private SplashAdController splashAdController;

    /**
     * Kept as a field because loadSplashAd can run later, from onRequestPermissionsResult, and
     * loads through this same instance.
     */
    private ADSuyiSplashAd splashAd;
    private boolean adRequested;

    /**
     * Location permissions checked before an ADSuyi load; any that are not yet granted are
     * requested first.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Ties the request in loadAdmobileSplashAd to onRequestPermissionsResult; results with other
     * codes do not load the ad.
     */
    private static final int PERMISSION_REQUEST_CODE = 7722;

    /**
     * Filled only in loadAdmobileSplashAd with the PERMISSIONS entries that are not granted; an
     * empty list means the ad loads at once.
     */
    private final List<String> permissionsToRequest = new ArrayList<>();

    private final CompositeDisposable disposables2 = new CompositeDisposable();

    /**
     * Created in onCreate; onLoginSuccess gives it the config and loadAdsShownInfo the display
     * history before selectAdSdk asks it for a decision.
     */
    private AdManager adManager;

    /**
     * Last step of the post-login chain, run from loadAdsShownInfo's onComplete, so the AdManager
     * already holds whatever config and history could be loaded. Either the AdManager says skip
     * and home opens now, or a selection names a platform handled here and that path starts, or
     * the code falls through to the fallback.
     */
    private void selectAdSdk() {
        if (!adManager.shouldSkipAd(AdPosition.SPLASH)) {
            AdSelection adSelection = adManager.selectAd(AdPosition.SPLASH);
            if (adSelection != null) {
                Log.d(TAG, "checkPrivacyPolicy: select ads " + adSelection.getName());
                if (AdPlatform.matches(AdPlatform.admobile, adSelection.getPlatform())) {
                    initAdmobileSdk();
                    return;
                } else if (AdPlatform.matches(AdPlatform.skyworth, adSelection.getPlatform())) {
                    showSkyworthSplashAd();
                    return;
                }
            } else {
                Log.d(TAG, "checkPrivacyPolicy: No ads selected");
            }

            // Reached when adSelection is null or its platform matches neither case above; the
            // fallback still shows an ad but does not count it.
            useSkyworthAdFallback();
        } else {
            Log.d(TAG, "checkPrivacyPolicy: skip Ads");
            // No ad means no later callback will navigate, so home opens now with the current
            // flag.
            gotoCameraListPage(deviceListLoaded);
        }
    }

    /**
     * Read only when the SplashAdController reports AD_CLOSED. It starts true, so a controller ad
     * chosen directly is counted; useSkyworthAdFallback clears it.
     */
    private boolean trackAdShown = true;

    /**
     * Used when the chosen source cannot serve (ADSuyi failure, config load error, no usable
     * selection); the ad still shows, but recordAdShown is skipped for it, so these shows do not
     * add to the daily count.
     */
    private void useSkyworthAdFallback() {
        trackAdShown = false;
        showSkyworthSplashAd();
    }

    private void initAdmobileSdk() {
        // 初始化广告sdk
        try {
            // If the ADSuyi classes are absent at runtime, the controller ad shows instead, and
            // trackAdShown keeps its current value.
            Class.forName("cn.admobiletop.adsuyi.ADSuyiSdk");
        } catch (ClassNotFoundException e) {
            AppLog.error(TAG, "not found third part AD");
            e.printStackTrace();
            showSkyworthSplashAd();
            return;
        }
        // The SDK is initialised before its personalisation flag is set and before the splash ad
        // object is built in loadAdmobileSplashAd.
        ADSuyiSdk.getInstance().init(this, new ADSuyiInitConfig.Builder()
                        .appId("YOUR_ADSUYI_APP_ID")
                        .debug(false)
                        .agreePrivacyStrategy(true)
                        .isCanUseOaid(true) // 授权oaid
                        .isCanUseWifiState(true) // 授权获取wifi状态
                        .isCanUseLocation(true) // 授权获取定位功能
                        .isCanUsePhoneState(true) // 授权获取手机硬件信息
                        // 过滤三方后台的询问信息
                        .filterThirdQuestion(true)
                        .build()
        );
        // The user's stored preference decides whether the SDK may personalise ads; it is read
        // again each time this path runs.
        boolean personalizedAdEnabled = AppPreferences.isAdPersonalRecommend(this);
        AppLog.error(TAG, "personalized recommend:" + personalizedAdEnabled);
        ADSuyiSdk.setPersonalizedAdEnabled(personalizedAdEnabled);
        loadAdmobileSplashAd();
    }

    /**
     * Events arrive through the listener: AD_LOADED shows the ad, while AD_CLOSED, AD_ERROR and
     * NO_AD all lead to the home page.
     */
    private void showSkyworthSplashAd() {
        splashAdController = new SplashAdController(this, adContainer);
        splashAdController.setAdEventListener(new AdEventListener() {
            @Override
            public void onAdEvent(AdEvent adEvent) {
                switch (adEvent.getType()) {
                    case AD_LOADED:
                        splashAdController.show();
                        break;
                    case AD_CLOSED:
                        // trackAdShown is false when useSkyworthAdFallback started this
                        // controller, so those closes are not recorded.
                        if (trackAdShown) {
                            recordAdShown(AdPosition.SPLASH);
                        }
                    // AD_CLOSED has no break and falls through to here, so a closed ad, an error
                    // and a missing ad all end on the home page with the same flag.
                    case AD_ERROR:
                    case NO_AD:
                        gotoCameraListPage(deviceListLoaded);
                        break;
                    default:
                        break;
                }
            }
        });
        splashAdController.load();
    }

    @Override
    public void setDeviceListLoaded(boolean loaded) {
        // Only writer of deviceListLoaded; whatever value is set before a navigation call is the
        // one HomeActivity gets.
        deviceListLoaded = loaded;
    }

    @Override
    protected void onPrepare() {
        // A pending forced logout takes priority over an existing session; only when it is clear
        // does the stored session choose between login and the login page.
        boolean forceLogout = AppPreferences.isForceLogout(this);
        AppLog.debug(TAG, "forceLogout:" + forceLogout);
        if (forceLogout) {
            splashPresenter.logout();
        } else if (splashPresenter.isLoggedIn()) {
            // AliSdkInit runs only when CommonUtils.isEnabled() is false, and always before login
            // starts.
            if (!CommonUtils.isEnabled()) {
                AliSdkInit.init(App.getInstance());
            }
            splashPresenter.login();
        } else {
            gotoLoginPage();
        }
    }

    @Override
    protected void initViews2() {
        Log.d(TAG, "initUI: ");
        adContainer = findViewById(R.id.splash_container);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void gotoLoginPage() {
        // The isFinishing check stops a second navigation once this activity has already finished.
        if(!isFinishing()) {
            // When CommonUtils.isEnabled() is true and no region is stored yet, region selection
            // comes before login; either branch finishes this screen, so back does not return to
            // it.
            if (CommonUtils.isEnabled() && App.getInstance().getRegionInfo() == null) {
                RegionSelectActivity.start(this, true, getClass(), 1);
                finish();
            } else {
                LoginTypeHelper.startLoginActivity(this);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_splash, true);
        splashPresenter = new SplashPresenter(this);
        adManager = new AdManager();
        // The cast requires splashPresenter to be a SplashPresenter.
        getLifecycle().addObserver((SplashPresenter) splashPresenter);
        // This must run after splashPresenter and adManager are set, since the login path uses both.
        onPrepare();
    }

    /**
     * Collects missing location permissions, builds and sets up the splash ad, then either asks
     * for permissions or loads at once; when it asks, the load waits for
     * onRequestPermissionsResult.
     */
    private void loadAdmobileSplashAd() {
        // Runtime permission checks only apply from API 23; below that the list stays empty and
        // the ad loads straight away.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission: PERMISSIONS) {
                int grant = ContextCompat.checkSelfPermission(this, permission);
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(permission);
                }
            }
        }

        //1、创建开屏对象
        splashAd = new ADSuyiSplashAd(this, adContainer);

        // 这里提供了额外的本地参数，可以利用ADSuyiExtraParams.Builder构建ADSuyiExtraParams对象
        int wid = getResources().getDisplayMetrics().widthPixels;
        // The ad size is the whole display in pixels, e.g. a 1080x2340 display gives
        // ADSuyiAdSize(1080, 2340).
        int hei = getResources().getDisplayMetrics().heightPixels;
        ADSuyiExtraParams extraParams = new ADSuyiExtraParams.Builder()
                // 设置广告宽高，单位：px
                .adSize(new ADSuyiAdSize(wid, hei))
                .build();
        splashAd.setLocalExtraParams(extraParams);
        splashAd.setImmersive(false);

        //2、设置监听回调
        splashAd.setListener(new ADSuyiSplashAdListener() {
            @Override
            public void onAdReceive(ADSuyiAdInfo adSuyiAdInfo) {
                Log.d(TAG, "广告获取成功回调... ");
            }

            @Override
            public void onAdFailed(ADSuyiError adSuyiError) {
                if (adSuyiError != null){
                    Log.d(TAG, "onAdFailed----->" + adSuyiError.toString());
                }
                // Any ADSuyi failure, with or without an error object, switches to the controller
                // ad and marks it as not counted.
                useSkyworthAdFallback();
            }

            @Override
            public void onAdClose(ADSuyiAdInfo adSuyiAdInfo) {
                Log.d(TAG, "广告关闭回调，需要在此进行页面跳转");
                // Close and skip both count as a shown ad and then navigate; because
                // gotoCameraListPage checks isFinishing, a second callback cannot start
                // HomeActivity twice.
                recordAdShown(AdPosition.SPLASH);
                gotoCameraListPage(deviceListLoaded);
            }

            @Override
            public void onADTick(long remainingSeconds) {
                Log.d(TAG, "倒计时剩余时长（单位秒）" + remainingSeconds);
            }

            @Override
            public void onAdExpose(ADSuyiAdInfo adSuyiAdInfo) {
                Log.d(TAG, "广告展示回调，有展示回调不一定是有效曝光，如网络等情况导致上报失败");
            }

            @Override
            public void onAdClick(ADSuyiAdInfo adSuyiAdInfo) {
                Log.d(TAG, "广告点击回调，有点击回调不一定是有效点击，如网络等情况导致上报失败");
            }

            @Override
            public void onAdSkip(ADSuyiAdInfo adSuyiAdInfo) {
                Log.d(TAG, "广告跳过回调，不一定准确，埋点数据仅供参考... ");
                recordAdShown(AdPosition.SPLASH);
                gotoCameraListPage(deviceListLoaded);
            }
        });


        //缺少权限时先申请权限，否则直接加载广告
        if (!permissionsToRequest.isEmpty()) {
            // The ad load is put off until the permission callback arrives.
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        } else {
            loadSplashAd();
        }
    }

    /**
     * Needs splashAd from loadAdmobileSplashAd; it is called either from there or from
     * onRequestPermissionsResult.
     */
    private void loadSplashAd() {
        //3、加载广告
        splashAd.loadAd("YOUR_SPLASH_AD_ID");
    }


    /**
     * Reads the JSON history, finds or creates the entry for a position, raises or resets its
     * count by calendar day, and writes the list back. No scheduler is set, so all of this runs on
     * the calling thread before the method returns, and an exception goes to onError, which does
     * nothing.
     */
    public static void recordAdShown(AdPosition position) {
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Void> emitter) throws Exception {
                String adsShownInfo = AppPreferences.getAdvertiserShowInfo(App.getInstance());
                Gson gson = new Gson();
                // A null result means there is no stored history, and the list starts empty.
                AdShownInfo[] adsShownInfos = gson.fromJson(adsShownInfo, AdShownInfo[].class);
                List<AdShownInfo> shownInfoList = new ArrayList<>();
                if (adsShownInfos != null) {
                    shownInfoList.addAll(Arrays.asList(adsShownInfos));
                }

                AdShownInfo shownInfo = null;
                // No break, so if several entries share the position, the last one is the one
                // updated.
                for (AdShownInfo adShownInfo : shownInfoList) {
                    if (TextUtils.equals(adShownInfo.getPosition(), position.getValue())) {
                        shownInfo = adShownInfo;
                    }
                }

                // First show for a position: a new entry starts at count 1 with the current time.
                if (shownInfo == null) {
                    shownInfo = new AdShownInfo();
                    shownInfo.setPosition(AdPosition.SPLASH.getValue());
                    shownInfo.setShownCount(1);
                    shownInfo.setLastShownTime(System.currentTimeMillis());
                    shownInfoList.add(shownInfo);
                } else {
                    // Counts are per calendar day: an entry last shown earlier today with count 2
                    // becomes 3, one last shown yesterday resets to 1; either way the time is
                    // refreshed.
                    if (DateUtils.isToday(shownInfo.getLastShownTime())) {
                        shownInfo.increaseShownCount();
                    } else {
                        shownInfo.setShownCount(1);
                    }
                    shownInfo.setLastShownTime(System.currentTimeMillis());
                }

                String json = gson.toJson(shownInfoList);
                AppPreferences.setAdvertiserShowInfo(App.getInstance(), json);
                emitter.onComplete();
            }
        }).subscribe(new Observer<Void>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Void aVoid) {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * This starts false and is only changed by setDeviceListLoaded. Every exit path passes it to
     * gotoCameraListPage, which hands its negation to HomeActivity.
     */
    private volatile boolean deviceListLoaded = false;

    /**
     * when user has logged in
     */
    @Override
    public void onLoginSuccess() {
        // A cached config younger than two days is used as is; otherwise switchIfEmpty runs the
        // network request. If that fails, onErrorResumeNext reads the cache again without the age
        // check, so a stale config can still be used; if the cache is empty too, the stream just
        // completes. The work runs on the io thread and results arrive on the main thread.
        loadCachedAdvertiserConfig().filter(new Predicate<AdvertiserConfig>() {
            @Override
            public boolean test(@NonNull AdvertiserConfig advertiserConfig) throws Exception {
                long cacheCreateTime = advertiserConfig.getCreateTime();
                long elapsed = System.currentTimeMillis() - cacheCreateTime;
                Log.d(TAG, "test: advertiserConfig cache is valid ? cache create time is " + elapsed / 1000);
                // 2 * DAY_IN_MILLIS is 172,800,000 ms: a cache made 36 hours ago (129,600,000 ms)
                // passes, while one made 50 hours ago is dropped and leads to
                // requestAdvertiserConfig.
                return elapsed < 2 * DateUtils.DAY_IN_MILLIS;
            }
        }).switchIfEmpty(requestAdvertiserConfig())
                .onErrorResumeNext(loadCachedAdvertiserConfig())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<AdvertiserConfig>() {
            @Override
            public void onSubscribe(Disposable d) {
                // disposables is not declared in this class, so it comes from BaseActivity; each
                // subscription of this screen is added to it.
                SplashActivity.this.disposables.add(d);
            }

            @Override
            public void onNext(@NonNull AdvertiserConfig advertiserConfig) {
                Log.d(TAG, "AdvertiserConfig load success");

                // A cached config is used now while a background request refreshes the stored
                // copy; the result is only written to preferences inside requestAdvertiserConfig
                // and is not passed to adManager, so it matters for a later read of the cache.
                if(advertiserConfig.isFromCache()) {
                    Disposable d = requestAdvertiserConfig().subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AdvertiserConfig>() {
                                @Override
                                public void accept(AdvertiserConfig advertiserConfig) throws Exception {
                                    Log.d(TAG, "requestAdvertiserConfig cache success");
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    Log.d(TAG, "update ads config cache requestAdvertiserConfig: failed");
                                    AppLog.error(TAG, "requestAdvertiserConfig error:" + throwable);
                                    throwable.printStackTrace();
                                }
                            });
                    SplashActivity.this.disposables.add(d);
                }
                // Set before onComplete, so selectAdSdk sees this config.
                adManager.setAdvertiserConfig(advertiserConfig);
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "get ads strategy failed , go home directly");
                // An error here skips loadAdsShownInfo and selectAdSdk; the uncounted controller
                // ad is shown instead.
                useSkyworthAdFallback();
            }

            @Override
            public void onComplete() {
                // Also reached with no onNext when neither the cache nor the request gave a
                // config; the chain then goes on without a config in adManager.
                loadAdsShownInfo();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PERMISSION_REQUEST_CODE == requestCode) {
            // Any result for this request code loads the ad, whether or not the permissions were
            // granted.
            loadSplashAd();
        }
    }

    /**
     * Emits at most one config, marked fromCache, then completes; a parse error is logged and
     * becomes a plain completion, so switchIfEmpty in onLoginSuccess falls back to the network.
     */
    public Observable<AdvertiserConfig> loadCachedAdvertiserConfig() {
        return Observable.create(new ObservableOnSubscribe<AdvertiserConfig>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<AdvertiserConfig> emitter) throws Exception {
                AdvertiserConfig advertiserConfig = null;
                Log.d(TAG, "advertiser loadFromCache");
                String advertiserConfigJson = AppPreferences.getAdvertiserConfigCache(SplashActivity.this);
                try {
                    Gson gson = new Gson();
                    advertiserConfig = gson.fromJson(advertiserConfigJson, AdvertiserConfig.class);
                    Log.d(TAG, "subscribe: advertiserConfig is null : " + (advertiserConfig == null));
                    if (advertiserConfig != null) {
                        advertiserConfig.setFromCache(true);
                        emitter.onNext(advertiserConfig);
                    }
                } catch (JsonSyntaxException e) {
                    Log.d(TAG, "advertiser loadFromCache:cache parse error");
                }
                emitter.onComplete();
            }
        });
    }

    /**
     * Emits the stored history, or an empty list when nothing parses to an array, or no list at
     * all on a parse error; in each case onComplete then runs selectAdSdk.
     */
    public void loadAdsShownInfo() {
        Observable.create(new ObservableOnSubscribe<List<AdShownInfo>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<AdShownInfo>> emitter) throws Exception {
                Log.d(TAG, "load Last Ads Show Info");
                String adsShownInfo = AppPreferences.getAdvertiserShowInfo(SplashActivity.this);
                try {
                    Gson gson = new Gson();
                    AdShownInfo[] adsShownInfos = gson.fromJson(adsShownInfo, AdShownInfo[].class);
                    Log.d(TAG, "subscribe: adsShownInfo is null : " + (adsShownInfos == null));
                    emitter.onNext(adsShownInfos != null ? Arrays.asList(adsShownInfos) : Collections.<AdShownInfo> emptyList());
                } catch (JsonSyntaxException e) {
                    Log.d(TAG, "adsShownInfo loadFromCache:cache parse error");
                }
                emitter.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<List<AdShownInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {
                SplashActivity.this.disposables.add(d);
            }

            @Override
            public void onNext(@NonNull List<AdShownInfo> adShownInfos) {
                // Gives adManager the history before selectAdSdk runs from onComplete.
                adManager.setAdsShownInfo(adShownInfos);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
                selectAdSdk();
            }
        });
    }

    @Override
    public void gotoCameraListPage(boolean deviceListLoaded) {
        AppLog.error(TAG, "gotoCameraListPage");
        if(!isFinishing()) {
            HomeActivity.start(this, !deviceListLoaded, null);
            finish();
        }
    }

    /**
     * Network source for the config, used when the cache is stale or missing and for the
     * background refresh. retry(3) resubscribes up to three times after errors, so at most four
     * attempts; the timeout comes after the retry, so all attempts share one 5,000 ms window (5 *
     * SECOND_IN_MILLIS) for the first response.
     */
    Observable<AdvertiserConfig> requestAdvertiserConfig() {
        Log.d(TAG, "requestAdvertiserConfig: ");
        return RetrofitClients.getMainApi().getAdvertiserConfig().retry(3).timeout(5 * DateUtils.SECOND_IN_MILLIS, TimeUnit.MILLISECONDS).map(new Function<AdvertiserConfigResponse, AdvertiserConfig>() {
            @Override
            public AdvertiserConfig apply(@NonNull AdvertiserConfigResponse adsConfigRsp) throws Exception {
                Log.d(TAG, "queryAdvertiserConfig success");
                // Only a 200 response is stamped with the current time and cached as JSON; that
                // createTime is what the two-day check in onLoginSuccess measures.
                if (adsConfigRsp.getCode() == 200) {
                    AdvertiserConfig advertiserConfig = adsConfigRsp.getData();
                    advertiserConfig.setCreateTime(System.currentTimeMillis());
                    Gson gson = new Gson();
                    String json = gson.toJson(advertiserConfig);
                    AppPreferences.setAdvertiserConfigCache(SplashActivity.this, json);
                    return advertiserConfig;
                }
                return null;
            }
        });
    }
}
