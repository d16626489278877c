/*
 * Runs the launch screen. It shows an optional start-up ad with a skip countdown while a
 * background thread checks the stored login, then opens either the home screen or the login
 * screen. onPrepare starts the ad load and the login check, onStart starts the countdown, and
 * every path ends in gotoNextPage. The timer, the click handlers and the RxJava callbacks share
 * targetPage, timeUp and pageNavigated: results only set targetPage, and navigation happens once,
 * after timeUp is set. Callback-based SDK calls are turned into return values through
 * BlockingResult, and doSkyworthLogin calls these blocking steps on an io scheduler thread.
 */
package com.zennetra.picamera;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialListener;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageError;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.bumptech.glide.Glide;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.bean.UserInfo;
import com.zennetra.picamera.discovery.AliSdkInit;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.tabcamera.DeviceLoader;
import com.zennetra.picamera.banner.AllBannerConfig;
import com.zennetra.picamera.banner.BannerActionUtils;
import com.zennetra.picamera.banner.BannerConfigUtils;
import com.zennetra.picamera.banner.BannerPage;
import com.zennetra.picamera.banner.BootstrapPageConfig;
import com.zennetra.picamera.login.model.ErrorMessages;
import com.zennetra.picamera.data.DeviceRecord2;
import com.zennetra.picamera.data.FileRecord;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.net.BlockingResult;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.DisplayUtils;
import com.zennetra.picamera.utils.IntervalTimer;
import com.zennetra.picamera.utils.LoginTypeHelper;
import com.zennetra.picamera.utils.RegionUtils;
import com.zennetra.picamera.utils.ToastUtils;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.analytics.UmengEventReporter;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One onClick handles both the skip label and the ad background, since this class is their shared
 * listener.
 */
public class LoadingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LoadingActivity.class.getSimpleName();

    /**
     * Written from io threads in checkTokenTime and doSkyworthLogin and read by gotoNextPage,
     * hence volatile. It starts at 0, PAGE_HOME, which gotoNextPage handles like PAGE_CAMERA_LIST,
     * so a countdown that ends before any check sets it opens the camera list.
     */
    private volatile int targetPage;

    /**
     * PAGE_HOME and PAGE_CAMERA_LIST both lead to the same HomeActivity start in gotoNextPage;
     * only PAGE_LOGIN leads elsewhere.
     */
    private static final int PAGE_HOME = 0;
    private static final int PAGE_CAMERA_LIST = 1;
    private static final int PAGE_LOGIN = 2;



    private ImageView adBackgroundView = null;

    private ImageView adForegroundView = null;

    private TextView jumpView = null;

    /**
     * Filled by loadAds. It stays null when no banner config exists or when the forced logout path
     * skips loadAds, and then no ad is shown and background clicks do nothing.
     */
    private BootstrapPageConfig bootstrapConfig;

    /**
     * Full banner config; getLaunchInfo also takes the home page banner from it.
     */
    private AllBannerConfig configProvider;

    /**
     * Set only when the device list loaded successfully; gotoCameraListPage passes its negation to
     * HomeActivity.
     */
    private boolean deviceListLoaded;

    /**
     * Set on the io thread once the banner config read has finished, whether or not it held an ad,
     * so the timer can end early when there is nothing to show.
     */
    private boolean adsLoaded;

    /**
     * Set by a background click on a URL or shop banner; handleAdAction reads it after navigation
     * to open the ad target.
     */
    private boolean adClicked;

    /**
     * First gate of gotoNextPage. It is set by the timer's ending tick or finish, by the skip
     * label and by an ad click.
     */
    private volatile boolean timeUp;

    /**
     * Second gate of gotoNextPage; once true, no later result can navigate again.
     */
    private volatile boolean pageNavigated;

    /**
     * Default wait in seconds, started in onStart; loadAds restarts the timer with the ad's
     * display duration when that is positive.
     */
    private final int countdownSeconds = 3;


    /**
     * One-second countdown. Its callbacks refresh the skip label when it is visible, and at the
     * end open the gate through timeUp before calling gotoNextPage.
     */
    private IntervalTimer countdownTimer = new IntervalTimer(1, TimeUnit.SECONDS, new IntervalTimer.TimerCallback() {

        @Override
        protected void onStart(IntervalTimer timer, long time) {
            super.onStart(timer, time);
            // The label is made visible only when an ad with a positive duration is displayed, so
            // otherwise its text is not updated.
            if (jumpView.getVisibility() == View.VISIBLE) {
                jumpView.setText(getString(R.string.jump, String.valueOf(time)));
            }
        }

        @Override
        public void onTick(IntervalTimer timer, long time) {
            AppLog.error(TAG, "onInterval: leaveTime:" + time);
            if (jumpView.getVisibility() == View.VISIBLE) {
                jumpView.setText(getString(R.string.jump, String.valueOf(time)));
            }

            // && binds tighter than ||, so this reads time <= 1 || (!hasAdContent() && adsLoaded).
            // Example: the config read finished and held no image URLs, so the next tick ends the
            // wait instead of counting down all three seconds.
            if (time <= 1 || !hasAdContent() && adsLoaded) {
                timeUp = true;
                gotoNextPage();

                // Stops further ticks; a repeat call would be dropped by pageNavigated anyway.
                countdownTimer.stop();
            }
        }

        @Override
        public void onFinish(IntervalTimer timer) {
            AppLog.error(TAG, "onComplete: ");
            // Finishing also opens the gate, so the screen leaves even if no tick met the
            // early-exit condition.
            timeUp = true;
            gotoNextPage();
        }
    });


    /**
     * Login through the SDK alone: an existing SDK session goes straight to HomeActivity with the
     * home banner, otherwise the SDK login runs and on success opens HomeActivity and closes this
     * screen. A failed login only logs and leaves the screen in place. Neither branch passes
     * through the gotoNextPage gates.
     */
    private void loginAliBusiness() {
        AppLog.debug(TAG, "aliLoginBusiness");
        if (LoginBusiness.isLogin()) {
            BannerPage launchInfo = getLaunchInfo();
            HomeActivity.start(this, true, launchInfo);
        } else {
            LoginBusiness.login(new ILoginCallback() {
                @Override
                public void onLoginSuccess() {
                    AppLog.debug(TAG, "onLoginSuccess");
                    BannerPage launchInfo = getLaunchInfo();
                    HomeActivity.start(LoadingActivity.this, true, launchInfo);
                    finish();
                }

                @Override
                public void onLoginFailed(int i, String s) {
                    AppLog.debug(TAG, "onLoginFailed i: " + i + ", s: " + s);
                }
            });
        }
    }

    /**
     * 刷新物联网token
     */
    private boolean checkIoTCredential() {
        // A missing manager counts as a pass, as does an unexpired refresh token; only an expired
        // one triggers the refresh below.
        IoTCredentialManage ioTCredentialManage = IoTCredentialManageImpl.getInstance(App.getInstance());
        if (ioTCredentialManage == null) {
            return true;
        }
        boolean isExpired = ioTCredentialManage.isIoTRefreshTokenExpired();
        AppLog.info(TAG, "isIoTRefreshTokenExpired：" + isExpired);
        if (!isExpired) {
            return true;
        }
        // Turns the async refresh into a return value: the listener stores the result and signals,
        // and the calling thread waits below, so this method blocks its caller until the SDK
        // answers.
        final BlockingResult<Boolean> result = new BlockingResult<>();
        ioTCredentialManage.asyncRefreshIoTCredential(new IoTCredentialListener() {
            @Override
            public void onRefreshIoTCredentialSuccess(IoTCredentialData data) {
                AppLog.error(TAG, "onRefreshIoTCredentialSuccess");
                result.setValue(true);
                result.setReady(true);
                result.signal();
            }

            @Override
            public void onRefreshIoTCredentialFailed(IoTCredentialManageError ioTCredentialError) {
                AppLog.error(TAG, "onRefreshIoTCredentialFailed");
                if (ioTCredentialError != null) {
                    AppLog.error(TAG, "error code is:" + ioTCredentialError.errorCode);
                }

                //判断网络是否有效
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                // A failure while connected returns false and sends the user to login; a failure
                // while offline returns true, so an offline start continues with the stored
                // session.
                if (info != null && info.isConnected()) {
                    result.setValue(false);
                } else {
                    AppLog.error(TAG, "onRefreshIoTCredentialFailed: net is not connectivity.");
                    result.setValue(true);
                }

                result.setReady(true);
                result.signal();
            }
        });

        // If the listener already fired, the value is set and the wait is skipped; otherwise await
        // blocks until signal.
        if (result.getValue() == null) {
            result.await();
        }
        return result.getValue();
    }

    /**
     * 是否有内置浏览器
     *
     * @return true, has|false, no
     */
    private static boolean hasBuiltInBrowser(Context context) {
        // Builds a generic browsable http VIEW intent and lists the activities that can resolve
        // it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setDataAndType(Uri.parse("http://"), null);

        List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolves.size() <= 0) {
            AppLog.error(TAG, "has no build in browser.");
            return false;
        }

        // True only when a resolver belongs to the com.android.browser package; other browsers do
        // not count, and an empty list already returned false above.
        for (ResolveInfo info : resolves) {
            if ("com.android.browser".equals(info.activityInfo.packageName)) {
                AppLog.error(TAG, String.format("package:%s, name:%s", info.activityInfo.packageName, info.activityInfo.name));
                return true;
            }
        }

        AppLog.error(TAG, "has no build in browser.");
        return false;
    }


    /**
     * A session counts only when LoginBusiness2 has a current token record with a non-empty file
     * path; checkTokenTime later uses that path as the key to load the user record.
     */
    private boolean hasSkyworthToken() {
        FileRecord lastToken = LoginBusiness2.getInstance().getCurrentToken();
        if (lastToken != null && !TextUtils.isEmpty(lastToken.getFilePath())) {
            return true;
        } else {
            return false;
        }
    }

    private void resetRefreshToken() {
        // Clears the stored token on an io thread, then on the main thread clears the forced
        // logout flag and routes to login. The error branch also routes to login but leaves the
        // flag set, so the next start logs out again.
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(@NonNull CompletableEmitter emitter) throws Exception {
                AppLog.error(TAG, "reset Refresh token start");
                LoginBusiness2.getInstance().clearLocalToken();
                AppLog.error(TAG, "reset Refresh token end");
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        AppPreferences.setForceLogout(LoadingActivity.this, false);

                        targetPage = PAGE_LOGIN;
                        // Navigation still waits for the countdown, because gotoNextPage ignores
                        // this call until timeUp is set.
                        gotoNextPage();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                        targetPage = PAGE_LOGIN;
                        gotoNextPage();
                    }
                });
    }

    private void loadAds() {
        // Reads the banner config on an io thread and only completes without emitting, so all
        // display work happens in onComplete on the main thread.
        Observable.create(new ObservableOnSubscribe<BootstrapPageConfig>() {
            @Override
            public void subscribe(ObservableEmitter<BootstrapPageConfig> e) throws Exception {
                configProvider = BannerConfigUtils.readAllBannerConfig();
                if (configProvider != null) {
                    bootstrapConfig = configProvider.getBootstrapPageConfig();
                }
                // Set even when the read returned null, so the timer's early-exit check treats the
                // ad as settled.
                adsLoaded = true;
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BootstrapPageConfig>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BootstrapPageConfig config) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // The read can finish after the screen has closed; in that case no view is
                        // touched.
                        if (isDestroyed()) {
                            AppLog.error(TAG, "displayAds onComplete. activity is destroyed");
                            return;
                        }

                        if (bootstrapConfig == null) {
                            AppLog.error(TAG, "onComplete: bootstrapConfig is null");
                            return;
                        }


                        if (hasAdContent()) {
                            Glide.with(adBackgroundView).load(bootstrapConfig.getBackImageUrl()).into(adBackgroundView);
                            Glide.with(adForegroundView).load(bootstrapConfig.getFrontImageUrl()).into(adForegroundView);

                            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) adForegroundView.getLayoutParams();
                            // TOP pins the foreground image to the top and BOTTOM to the bottom;
                            // anything else, including a missing value, centers it at bias 0.5.
                            if ("TOP".equalsIgnoreCase(bootstrapConfig.getFrontImagePosition())) {
                                layoutParams.verticalBias = 0.0f;
                            } else if ("BOTTOM".equalsIgnoreCase(bootstrapConfig.getFrontImagePosition())) {
                                layoutParams.verticalBias = 1.0f;
                            } else {
                                layoutParams.verticalBias = 0.5f;
                            }
                            adForegroundView.setLayoutParams(layoutParams);

                            // A positive duration replaces the running default countdown: the
                            // timer is stopped, the label is shown and the timer restarts with the
                            // ad's seconds. Example: a duration of 5 turns the 3-second wait into
                            // a 5-second one with a skip label. A duration of 0 keeps the 3-second
                            // countdown without showing the label here.
                            if (bootstrapConfig.getDisplayDuration() > 0) {
                                countdownTimer.stop();
                                jumpView.setVisibility(View.VISIBLE);
                                countdownTimer.start(bootstrapConfig.getDisplayDuration());
                            }
                        }
                    }
                });
    }

    /**
     * Runs on its caller's thread: execute() is a blocking Retrofit call, and any exception
     * propagates to doSkyworthLogin's error consumer. Besides checking the token, it loads the
     * stored user record and, if one exists, installs it as the app's UserInfo.
     */
    private boolean checkTokenTime() throws Exception {
        retrofit2.Response<BaseResponse> httpResponse = RetrofitClients.getMainApi()
                .checkTokenTime().execute();
        // Requires a current token record; both calls in doSkyworthLogin happen only after
        // hasSkyworthToken held.
        String filePath = LoginBusiness2.getInstance().getCurrentToken().getFilePath();
        DeviceRecord2 deviceRecord2 = App.getInstance().getDaoSession().getTbUserDao().load(filePath);
        // Starts empty and takes the HTTP status code; a non-null body then replaces it entirely,
        // server code included. Example: an HTTP 401 with no body yields code 401.
        BaseResponse baseResponse = new BaseResponse();
        AppLog.debug(TAG, "checkTokenTime response:" + httpResponse);
        if (httpResponse != null) {
            AppLog.debug(TAG, "response baseResponseInfo: " + httpResponse.body());
            baseResponse.setCode(httpResponse.code());
            if (httpResponse.body() != null) {
                baseResponse = httpResponse.body();
            }
        }
        if (deviceRecord2 != null) {
            UserInfo userInfo = new UserInfo(deviceRecord2);
            App.getInstance().setUserInfo(userInfo);
            // Country, language and region are synced from the record's model value only when
            // CommonUtils.isEnabled() holds.
            if (CommonUtils.isEnabled()) {
                AliSdkInit.initCountry(deviceRecord2.getModel());
                AliSdkInit.initLanguage(LoadingActivity.this);
                RegionUtils.syncRegion(deviceRecord2.getModel());
            }
        } else {
            AppLog.info(TAG, "should not be null here!!!check it please!!!!!");
        }
        boolean tokenChecked =false;
        // Only 200 counts as passed. 13200 returns false and leaves targetPage as it was. 401 sends
        // the user to login. Any other code shows a message, resets app state and goes to the
        // camera list.
        if (200 == baseResponse.getCode()) {
            tokenChecked = true;
        } else if (baseResponse.getCode() != 13200) {
            AppLog.error(TAG, "check skyworth token failure but not ensure expire or not.");
            if (baseResponse.getCode() == 401) {
                AppLog.warn(TAG, "check skyworth token failure but 401, should not happen here.");
                targetPage = PAGE_LOGIN;
            } else {
                String message = ErrorMessages.getErrorMessage(baseResponse.getCode(), getString(R.string.check_token_not_pass, baseResponse.getCode()));
                showToast(message);
                App.getInstance().getAppState().clear();
                targetPage = PAGE_CAMERA_LIST;
            }
        }
        return tokenChecked;
    }

    /**
     * Runs the full login check on an io thread because several steps block. No local session
     * routes to login; a local session with a failed IoT credential first re-authorizes with the
     * SDK and then checks the token; a fully valid state checks the token directly. The boolean
     * result picks between loading devices and leaving at once.
     */
    private void doSkyworthLogin() {
        AppLog.debug(TAG, "doLoginSkyworthBusiness");
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<Boolean> e) throws Exception {
                AppLog.debug(TAG, "doLoginSkyworthBusiness start");
                // All three must hold: a stored token record, an SDK session and LoginBusiness2's
                // own logged-in state.
                boolean localLoginPass = hasSkyworthToken() && LoginBusiness.isLogin() && LoginBusiness2.getInstance().isLoggedIn();
                // Evaluated before the branch, so the credential refresh runs even when the local
                // session already failed.
                boolean cloudTokenPass = checkIoTCredential();
                boolean loginPass = true;

                if (!localLoginPass || !cloudTokenPass) { // 本地token与 aliten均pass，则不需要再次登录。
                    if (!localLoginPass) {
                        targetPage = PAGE_LOGIN;
                        loginPass = false;
                        e.onSuccess(loginPass);
                    } else {
                        // Logs in to the SDK with the current UserInfo's openId; a failure routes
                        // to login, and success goes on to the server token check, which may set
                        // targetPage itself.
                        boolean authorizePass = authorizeToAli();
                        if (authorizePass) {
                            loginPass = checkTokenTime();
                        } else {
                            targetPage = PAGE_LOGIN;
                            loginPass = false;
                            e.onSuccess(loginPass);
                        }
                    }
                } else {
                    loginPass = checkTokenTime();
                }
                AppLog.debug(TAG, "check login finish");
                e.onSuccess(loginPass);
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean loginSuccessed) throws Exception {
                // Results that arrive after the screen has closed are dropped.
                if (isDestroyed()) {
                    AppLog.error(TAG, "accept: activity is destroyed");
                    return;
                }

                // true goes through the device list, and both of its outcomes end in gotoNextPage.
                // false goes straight there with the targetPage set above.
                if (loginSuccessed) {
                    loadDeviceList();
                } else {
                    gotoNextPage();
                }
            }
        }, new Consumer<Throwable>() {
            // Reached when a blocking step throws, such as a network failure in checkTokenTime: it
            // shows a network-aware toast, clears app state and heads to the camera list.
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLog.error(TAG, "check skyworth token failure:" + throwable.toString());

                if (isDestroyed()) {
                    AppLog.error(TAG, "onError: activity is destroyed");
                    return;
                }
                showTokenError();
                App.getInstance().getAppState().clear();
                targetPage = PAGE_CAMERA_LIST;
                gotoNextPage();
            }
        });
    }

    /**
     * Home page banner, or null when there is no config or no normal banner section; passed on to
     * HomeActivity.
     */
    private BannerPage getLaunchInfo() {
        if (configProvider == null || configProvider.getNormalBannerConfig() == null) {
            return null;
        }
        return configProvider.getNormalBannerConfig().getHomePage();
    }

    private void gotoCameraListPage() {
        AppLog.error(TAG, "gotoCameraListPage");
        BannerPage launchInfo = getLaunchInfo();
        // Passes true when the device list did not load here, as after a load failure or when the
        // countdown ended first.
        HomeActivity.start(this, !deviceListLoaded, launchInfo);
    }

    /**
     * The single exit of this screen, called from the timer, the click handlers and every login
     * branch. It is synchronized and gated twice. It does nothing until timeUp is set, and it acts
     * only on the first call that gets past that gate. Every later call is dropped, so the target
     * page is whatever targetPage holds at that moment.
     */
    private synchronized void gotoNextPage() {
        AppLog.error(TAG, "gotoNextPage: toPage:" + targetPage);

        if (!timeUp) {
            AppLog.error(TAG, "gotoNextPage: timing, ignore.");
            return;
        }

        if (pageNavigated) {
            AppLog.error(TAG, "gotoNextPage: has already go to next page.ignore.");
            return;
        }

        // Set before any activity is started, so a call made during the switch is dropped.
        pageNavigated = true;

        switch (targetPage) {
            case PAGE_HOME:
            case PAGE_CAMERA_LIST: {
                gotoCameraListPage();
                // The ad target is opened after the destination starts, so it appears above it;
                // nothing opens unless an ad was clicked.
                handleAdAction();
                ToastUtils.logOperation(getString(R.string.log_login));
                break;
            }
            case PAGE_LOGIN: {
                gotoLoginPage();
                handleAdAction();
                break;
            }
            default:
                AppLog.warn(TAG, "gotoNextPage: invalid index:" + targetPage);
                return;
        }

        // Closes the loading screen once the next page has been started.
        finish();
    }


    /**
     * An ad counts when the config exists and at least one image URL is non-empty; a config with a
     * click target but no images shows nothing.
     */
    private boolean hasAdContent() {
        return bootstrapConfig != null && (!TextUtils.isEmpty(bootstrapConfig.getFrontImageUrl()) || !TextUtils.isEmpty(bootstrapConfig.getBackImageUrl()));
    }

    private boolean isAdClicked() {
        return adClicked;
    }


    /**
     * Both outcomes target the camera list, and only success sets deviceListLoaded. Each calls
     * gotoNextPage, which stays closed until the countdown has ended.
     */
    private void loadDeviceList() {
        //  登录成功后，加载设备列表
        DeviceLoader.getInstance().loadDevices(new DeviceLoader.DeviceLoadCallback() {
            @Override
            public void onCacheLoaded() {
            }

            @Override
            public void onSuccess() {
                AppLog.error(TAG, "onLoadedSuccess");

                targetPage = PAGE_CAMERA_LIST;
                deviceListLoaded = true;
                gotoNextPage();
            }

            @Override
            public void onFailure() {
                AppLog.warn(TAG, "onLoadedFailure");

                if (isDestroyed()) {
                    AppLog.error(TAG, "loadDeviceList: activity is destroyed");
                    return;
                }

                targetPage = PAGE_CAMERA_LIST;
                gotoNextPage();
            }
        });
    }

    /**
     * Forced logout: ends the SDK session, then resets the stored token whether the logout
     * succeeded or failed.
     */
    private void logoutAli() {
        LoginBusiness.logout(new ILogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                AppLog.debug(TAG, "onLogoutSuccess: ");
                resetRefreshToken();
            }

            @Override
            public void onLogoutFailed(int code, String msg) {
                AppLog.warn(TAG, "onLogoutFailed: code = " + code + " msg = " + msg);

                resetRefreshToken();
            }

        });
    }

    /**
     * Opens the clicked ad's Android URL, preferring the com.android.browser activity when
     * present. If that explicit target cannot start, the component is cleared and the plain VIEW
     * intent is tried once more; a failure with no explicit target is only logged.
     */
    private void openBrowserAd() {
        if (isAdClicked()) {
            UmengEventReporter.onAppStartPictureClick(this);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(bootstrapConfig.getAndroidValue()));
            if (hasBuiltInBrowser(getApplicationContext())) {
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            }
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                AppLog.error(TAG, "openBrowserAd: activity not found, " + e.toString());
                if (intent.getComponent() != null) {
                    intent.setComponent(null);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e2) {
                        AppLog.error(TAG, "openBrowserAd: no handler for url, " + e2.toString());
                    }
                }
            }
        }
    }

    private void openCloudMarket() {
        CloudMarketActivity.startDevice(this, null);
    }

    /**
     * Picks the ad action by banner type: a URL banner opens the browser, a shop banner opens the
     * cloud market, and other types do nothing. Without a click nothing happens.
     */
    private void handleAdAction() {
        if (isAdClicked()) {
            if (BannerActionUtils.isGotoUrlBanner(bootstrapConfig)) {
                openBrowserAd();
            } else if (BannerActionUtils.isCloudServiceShopBanner(bootstrapConfig)) {
                openCloudMarket();
            }
        }
    }

    /**
     * Posts to the UI thread so io-thread callers can use it; the message depends on whether an
     * active connected network exists.
     */
    private void showTokenError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    ToastHelper2.showToast(getString(R.string.check_token_failure));
                }
                else
                {
                    ToastHelper2.showToast(getString(R.string.has_no_network));
                }
            }
        });
    }

    /**
     * Checks the LoginBusiness2 token against the server without the SDK steps of doSkyworthLogin.
     * When not logged in it routes straight to login; otherwise the check runs on an io thread
     * and, like checkTokenTime, loads the user record and applies its region settings.
     */
    private void skyworthAccessTokenLogin() {
        AppLog.debug(TAG, "skyworthAccessTokenLogin");

        if (!LoginBusiness2.getInstance().isLoggedIn()) {
            AppLog.warn(TAG, "skyworthAccessTokenLogin ");
            targetPage = PAGE_LOGIN;
            gotoNextPage();
            return;
        }


        Observable.create(new ObservableOnSubscribe<com.zennetra.picamera.skyhttp.BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<com.zennetra.picamera.skyhttp.BaseResponse> e) throws Exception {
                retrofit2.Response<com.zennetra.picamera.skyhttp.BaseResponse> httpResponse = RetrofitClients.getMainApi()
                        .checkTokenTime().execute();
                AppLog.debug(TAG, "response baseResponseInfo: " + httpResponse.body());
                com.zennetra.picamera.skyhttp.BaseResponse baseResponse = new com.zennetra.picamera.skyhttp.BaseResponse();
                // The HTTP status is the fallback code, and the body replaces it only when the
                // user record was found. Example: a missing record with a 200 response still
                // yields code 200 from the status.
                baseResponse.setCode(httpResponse.code());
                String filePath = LoginBusiness2.getInstance().getCurrentToken().getFilePath();
                DeviceRecord2 deviceRecord2 = App.getInstance().getDaoSession().getTbUserDao().load(filePath);
                if (null == deviceRecord2) {
                    AppLog.info(TAG, "should not be null here!!!check it please!!!!!");
                } else {
                    UserInfo userInfo = new UserInfo(deviceRecord2);
                    App.getInstance().setUserInfo(userInfo);
                    if (CommonUtils.isEnabled()) {
                        AliSdkInit.initCountry(deviceRecord2.getModel());
                        AliSdkInit.initLanguage(LoadingActivity.this);
                        RegionUtils.syncRegion(deviceRecord2.getModel());
                    }
                    if (httpResponse.body() != null) {
                        baseResponse = httpResponse.body();
                    }
                }
                e.onNext(baseResponse);
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<com.zennetra.picamera.skyhttp.BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(final com.zennetra.picamera.skyhttp.BaseResponse baseResponse) {
                        if (isDestroyed()) {
                            AppLog.error(TAG, "onNext: activity is destroyed");
                            return;
                        }

                        // Codes are handled as in checkTokenTime, except that 200 loads the device
                        // list here directly. Code 13200 matches neither branch, so nothing is
                        // called for it.
                        if (200 == baseResponse.getCode()) {
                            loadDeviceList();
                        } else if (baseResponse.getCode() != 13200) {
                            AppLog.error(TAG, "check skyworth token failure but not ensure expire or not.");
                            if (baseResponse.getCode() == 401) {
                                AppLog.warn(TAG, "check skyworth token failure but 401, should not happen here.");
                                targetPage = PAGE_LOGIN;
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String message = ErrorMessages.getErrorMessage(baseResponse.getCode(), getString(R.string.check_token_not_pass, baseResponse.getCode()));
                                        ToastHelper2.showToast(message);
                                    }
                                });
                                App.getInstance().getAppState().clear();
                                targetPage = PAGE_CAMERA_LIST;
                            }

                            gotoNextPage();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.error(TAG, "check skyworth token failure");
                        e.printStackTrace();

                        if (isDestroyed()) {
                            AppLog.error(TAG, "onError: activity is destroyed");
                            return;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo info = manager.getActiveNetworkInfo();
                                ToastHelper2.showToast((info != null && info.isConnected())
                                        ? getString(R.string.check_token_failure) : getString(R.string.has_no_network));
                            }
                        });
                        targetPage = PAGE_CAMERA_LIST;
                        gotoNextPage();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Requires a live SDK session and a usable IoT credential before the server token check; if
     * either fails it routes to login. checkIoTCredential may block the calling thread until its
     * refresh callback fires.
     */
    private void skyworthLoginBusiness() {
        AppLog.debug(TAG, "skyworthLoginBusiness");

        if (!LoginBusiness.isLogin() || !checkIoTCredential()) {
            AppLog.error(TAG, "check ali token not pass");
            targetPage = PAGE_LOGIN;
            gotoNextPage();
            return;
        }

        skyworthAccessTokenLogin();
    }

    /**
     * Lets io-thread code such as checkTokenTime show a toast by posting it to the UI thread.
     */
    private void showToast(final String toastStr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper2.showToast(toastStr);
            }
        });
    }

    private void gotoLoginPage() {
        LoginTypeHelper.startLoginActivity(this);
    }

    /**
     * The skip label ends the wait at once, using whatever targetPage holds. A background click
     * counts only for URL or shop banners, and other banner types do nothing.
     */
    @Override
    public void onClick(View v) {
        // Records an analytics event, opens the gate and leaves with the current targetPage even
        // while the login check is still running; that check's later result is then dropped.
        if (v == jumpView) {
            UmengEventReporter.onAppStartPictureSkipClick(this);

            timeUp = true;
            gotoNextPage();
        } else if (v == adBackgroundView) {
            // Without a loaded config, a background click does nothing and the countdown
            // continues.
            if (bootstrapConfig == null) {
                return;
            }

            // adClicked is set before gotoNextPage so that handleAdAction, called inside it, opens
            // the ad after navigation.
            if (BannerActionUtils.isGotoUrlBanner(bootstrapConfig)) {
                adClicked = true;
                timeUp = true;
                gotoNextPage();
                countdownTimer.stop();
            }

            if (BannerActionUtils.isCloudServiceShopBanner(bootstrapConfig)) {
                adClicked = true;
                timeUp = true;
                gotoNextPage();
                countdownTimer.stop();
            }
        }
    }

    /**
     * Blocks the caller until the SDK auth-code login answers, using the current UserInfo's openId
     * as the code. Returns false at once when no UserInfo is set.
     */
    public boolean authorizeToAli() {
        final UserInfo userInfo = App.getInstance().getUserInfo();
        if (userInfo == null) {
            return false;
        }
        String iotToken = userInfo.getOpenId();
        AppLog.debug(TAG, "authorize2Ali authCode: " + iotToken);
        final BlockingResult<Boolean> result = new BlockingResult<>();
        LoginBusiness.authCodeLogin(iotToken, new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                result.setValue(true);
                result.setReady(true);
                result.signal();
            }

            @Override
            public void onLoginFailed(int code, String message) {
                Log.w(TAG, "authorize2Ali onLoginFailed code: " + code + ", failed: " + message);
                result.setValue(false);
                result.setReady(true);
                result.signal();
            }
        });
        // As in checkIoTCredential, a callback that already fired skips the wait.
        if (result.getValue() == null) {
            result.await();
        }
        return result.getValue();
    }

    @Override
    protected void initViews2() {
        adBackgroundView = findViewById(R.id.view_ads_background);
        adForegroundView = findViewById(R.id.view_ads_foreground);
        jumpView = findViewById(R.id.view_loading_jump);

        // Caps the foreground image at the screen height.
        adForegroundView.setMaxHeight((int) DisplayUtils.getScreenHeight());

        adBackgroundView.setOnClickListener(this);
        jumpView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        countdownTimer.setLogPrefix("loadingTask");

        View view = LayoutInflater.from(this).inflate(R.layout.activity_loading, null);
        setContentView(view);

        // Starts the ad load and the login check. The countdown starts only later in onStart, so
        // any gotoNextPage call before then is held back by timeUp.
        onPrepare();
    }

    @Override
    protected void onPrepare() {
        // A forced logout skips both the ad load and the login check and ends at login after the
        // token reset.
        boolean forceLogout = AppPreferences.isForceLogout(this);
        AppLog.debug(TAG, "forceLogout:" + forceLogout);
        if (forceLogout) {
            logoutAli();
            return;
        }

        loadAds();

        if (hasSkyworthToken()) {
            if (!CommonUtils.isEnabled()) {
                AliSdkInit.init(App.getInstance());
            }
            doSkyworthLogin();
        } else {
            // Without a stored token the target is login; the gate holds the call until the
            // countdown ends.
            targetPage = PAGE_LOGIN;
            gotoNextPage();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each onStart starts the default countdown; loadAds may later restart it with the ad's
        // duration.
        countdownTimer.start(countdownSeconds);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so that no tick calls gotoNextPage after the screen is gone.
        countdownTimer.stop();

        super.onDestroy();
    }

    /**
     * Token invalidation routes to login, still through both gates, so it has no effect once
     * navigation has happened.
     */
    @Override
    public void onSkyRefreshTokenInvalid() {
        AppLog.error(TAG, "onSkyRefreshTokenInvalid: invalid in loading page, to login.");

        targetPage = PAGE_LOGIN;
        gotoNextPage();
    }

    /**
     * Same as the other invalidation callback: targets login, subject to the timeUp and
     * pageNavigated gates.
     */
    @Override
    public void onAliTokenInvalid() {
        AppLog.error(TAG, "onAliIoTTokenInvalid: invalid in loading page, to login.");

        targetPage = PAGE_LOGIN;
        gotoNextPage();
    }

}
