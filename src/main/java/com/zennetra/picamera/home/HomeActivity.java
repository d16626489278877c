/*
 * Runs the main screen shown after sign-in. A bottom tab bar switches among the message, camera
 * and settings fragments, which share one container and are hidden or shown rather than replaced.
 * The cloud market tab opens a separate screen instead. Static start methods build intents whose
 * flags decide whether a running instance is reused, and whose boolean extras are read by
 * readStartExtras and acted on once in the next onResume. The screen binds to the MQTT service
 * and, three seconds after connecting, routes push JSON into onPushMessage, which shows text,
 * image or web prompts whose buttons lead to links, screens or logout. Logout calls the IoT SDK
 * first, then the server logout with retries, then clears local state and returns to the login
 * screen.
 */
package com.zennetra.picamera.home;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.push.PushManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.AgreeProtocolActivity;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.EventReporter;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.banner.BannerPage;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.vip.VipInfo;
import com.zennetra.picamera.devicesetting.sky.SettingStorageActivity;
import com.zennetra.picamera.devicesetting.sky.enhance.DeleteTempFileService;
import com.zennetra.picamera.dialog.ImageDialog;
import com.zennetra.picamera.dialog.MessageDialog;
import com.zennetra.picamera.friend.model.SharedDevice;
import com.zennetra.picamera.friend.response.SharedDeviceListResponse;
import com.zennetra.picamera.home.tabcamera.HomeCamerasFragment;
import com.zennetra.picamera.home.tabcamera.MessageUnreadCounter;
import com.zennetra.picamera.home.tabcamera.UpdateManager;
import com.zennetra.picamera.home.tabmessage.HomeMessageFragment;
import com.zennetra.picamera.home.tabsetting.HomeSettingsFragment;
import com.zennetra.picamera.mine.NoticeActivity;
import com.zennetra.picamera.mine.WebViewActivity;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.push.MqttService;
import com.zennetra.picamera.push.message.ButtonAction;
import com.zennetra.picamera.push.message.PushMessage;
import com.zennetra.picamera.push.message.PushMessage.ImageButton2;
import com.zennetra.picamera.push.message.PushMessage.MessageButton;
import com.zennetra.picamera.httpserver.LocalHttpServer;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;
import com.zennetra.picamera.skyhttp.locale.TokenReporter;
import com.zennetra.picamera.update.AppUpgradeManager;
import com.zennetra.picamera.utils.AccountStateUtils;
import com.zennetra.picamera.utils.AgreementStore;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.FriendCache;
import com.zennetra.picamera.utils.LoginTypeHelper;
import com.zennetra.picamera.utils.ScreenInsets;
import com.zennetra.picamera.utils.StatusBarUtils;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.utils.ToastUtils;
import com.zennetra.picamera.view.BezierTabView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Serves as its own tab listener, MQTT ServiceConnection and push callback. The disposables set
 * and the onPrepare, initViews2 and onItemChanged hooks are inherited from AgreeProtocolActivity.
 */
public class HomeActivity extends AgreeProtocolActivity implements BezierTabView.OnTabClickListener, ServiceConnection, MqttService.MessageCallback2 {
    private static final String TAG = HomeActivity.class.getSimpleName();
    public static final String EXTRA_BANNER_INFO        = "extra_banner_info";
    public static final String EXTRA_NEED_LOAD_CAMERA   = "extra_need_load_camera";
    /**
     * Used as the fallback in onSaveInstanceState when the current intent carries no
     * need-load-camera extra.
     */
    public static final boolean DEFAULT_FLAG            = true; // need load camera

    private ViewGroup contentLayout = null;
    private BezierTabView messageTab = null;
    private BezierTabView devicesTab = null;
    private BezierTabView settingsTab = null;
    private BezierTabView cloudMarketTab = null;
    private ViewGroup tabLayout = null;
    private LoadingView loadingView = null;
    private ConstraintLayout newTipsLayout = null;
    private HomeMessageFragment messageFragment = null;
    private HomeCamerasFragment camerasFragment = null;
    private HomeSettingsFragment settingsFragment = null;

    /**
     * Wall-clock time in milliseconds of the last back press that no fragment consumed. Because it
     * starts at 0, the first press always yields a difference above 5000 and only shows the exit
     * hint.
     */
    private long lastBackPressTime = 0L;

    /**
     * VipInfo keyed by sky code. ArrayMap is not thread-safe, so every access goes through the
     * synchronized getter and putter or the synchronized block in onDestroy.
     */
    private Map<String, VipInfo> entryCache = new ArrayMap<>();

    /**
     * Camera resolved from the extra_iot_id extra. It is null when the id is not in the app's
     * camera list. onResume consumes it once and resets it to null.
     */
    private CameraInfo pendingDevice;
    public static final String EXTRA_START_FOR_MESSAGE = "extra_start_for_message";
    /**
     * Set from the intent by readStartExtras and cleared by onResume right after it opens the
     * message tab.
     */
    private boolean startForMessage = false;
    private static final String EXTRA_START_FOR_SETTING = "extra_start_for_setting";
    /**
     * Same life cycle as startForMessage, but it opens the settings tab. It is only checked when
     * startForMessage is false.
     */
    private boolean startForSetting = false;

    private MqttService mqttService = null;
    /**
     * True only between a successful bindService and the first unbind. It lets onKeyDown and
     * onDestroy both call unbindMqttService without unbinding twice.
     */
    private boolean mqttBound = false;
    /**
     * The visible tab fragment. It receives onPageEnd and onPageStart on tab switches, pauses and
     * resumes, so it must be set before the first onResume, which setupFragments does.
     */
    private HomeBaseFragment currentFragment;
    private LocalHttpServer sessionManager;

    public void clearDeviceList() {
        App.getInstance().getAppState().clear();
    }

    private void unbindMqttService() {
        AppLog.debug(TAG, "unbindMqttService");
        // The flag is cleared before unbinding, so a second call finds it false and does nothing.
        if (mqttBound) {
            mqttBound = false;
            unbindService(this);
        }
    }

    /**
     * Builds the main-thread observer shared by both logout paths. Success and failure both hide
     * the loading view, open the login screen and finish this screen. Only success also logs the
     * operation and clears the friend cache.
     */
    private CompletableObserver createLogoutObserver() {
        return new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                // Registering the subscription in the inherited disposables lets onDestroy cancel
                // a logout that is still running.
                disposables.add(d);
            }
            @Override
            public void onComplete() {
                AppLog.debug(TAG, "onComplete: ");
                loadingView.setVisibility(View.GONE);
                LoginTypeHelper.startLoginActivity(HomeActivity.this);
                ToastUtils.logOperation(getString(R.string.log_logout));
                FriendCache.getInstance().clear();
                // finish is skipped when the screen is already finishing, for example after an
                // exit through the back key.
                if (!isFinishing()) {
                    finish();
                }
            }
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                loadingView.setVisibility(View.GONE);
                LoginTypeHelper.startLoginActivity(HomeActivity.this);
                if (!isFinishing()) {
                    finish();
                }
            }
        };
    }

    /**
     * Marks exactly the given view selected among the four tabs. A view that is not one of them
     * leaves all four deselected.
     */
    private void selectTab(View view) {
        BezierTabView views[] = new BezierTabView[]{messageTab, devicesTab, settingsTab, cloudMarketTab};
        for (BezierTabView aView : views) {
            aView.setSelected(aView == view);
        }
    }


    /**
     * Receives show=true only when the bottom inset equals the navigation bar height, together
     * with that inset.
     */
    private interface InsetsListener {
        void onInsetsChanged(boolean show, int bottom);
    }

    private void initHook() {
    }

    public void clearNewTips() {
        MessageUnreadCounter.getInstance().clear();
    }

    /**
     * Runs through doFinally, so it fires once the server logout ends by success, error or
     * disposal. It clears the cached cameras, the unread counts and the stored token, so the local
     * session ends even when the server call failed.
     */
    public Action createLogoutAction() {
        return new Action() {
            @Override
            public void run() throws Exception {
                clearDeviceList();
                clearNewTips();
                LoginBusiness2.getInstance().clearLocalToken();
            }
        };
    }

    /**
     * Returns null when no entry has been stored for this code.
     */
    public synchronized VipInfo getCachedEntry(String skyCode) {
        return entryCache.get(skyCode);
    }

    /**
     * Refreshes the shared-device list in FriendCache, unless force is false and the cache has not
     * expired yet. The blocking Retrofit call runs on an IO thread. An exception thrown by
     * execute() reaches onError through Observable.create. A response without a body is turned
     * into an error, and the onComplete after it is ignored. Results never touch views, so the
     * callbacks stay on the IO thread.
     */
    public void requestDevicePrivileges(boolean force) {
        if (!force && !FriendCache.getInstance().isExpired()) {
            AppLog.debug(TAG, "not need request privileges:" + force);
            return;
        }
        Observable.create(new ObservableOnSubscribe<SharedDeviceListResponse>() {
            @Override
            public void subscribe(ObservableEmitter<SharedDeviceListResponse> emitter) throws Exception {
                Response<SharedDeviceListResponse> sharedDeviceListResponseResponse
                        = RetrofitClients.getMainApi().getUserPrivileges().execute();
                if (sharedDeviceListResponseResponse.body() != null) {
                    emitter.onNext(sharedDeviceListResponseResponse.body());
                } else {
                    emitter.onError(new Throwable("request failed:" + sharedDeviceListResponseResponse));
                }
                emitter.onComplete();
            }
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .subscribe(new Observer<SharedDeviceListResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SharedDeviceListResponse resp) {
                        AppLog.debug(TAG, "getDevicePrivileges, resp:" + resp);
                        // The code checked here is the one inside the response body, not the HTTP
                        // status. The cache is only updated when it is 200 and the list is
                        // present.
                        if (resp.getCode() == 200) {
                            List<SharedDevice> iotPrivilegeList = resp.getSharedDevices();
                            if (iotPrivilegeList != null) {
                                FriendCache.getInstance().updateFriends(iotPrivilegeList);
                            } else {
                                AppLog.info(TAG, "getDevicePrivileges, iotPrivilegeList is null");
                            }
                        } else {
                            AppLog.info(TAG, "getDevicePrivileges, request privileges failed:" + resp);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.info(TAG, "getDevicePrivileges:" + e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Same as startHomeWithBanner with no banner, so no banner extra is added.
     */
    public static void startHome(Context context, boolean needLoadCamera) {
        startHomeWithBanner(context, needLoadCamera, null);
    }

    /**
     * Reads the navigation bar height once, then, on API 20 and later, installs the decor view's
     * single insets listener, replacing any earlier one. Example with height 126: an inset of 126
     * gives (true, 126) and an inset of 0 gives (false, 0). A larger inset such as 800, for
     * instance when the keyboard is open, is not passed on.
     */
    public static void observeBottomInsets(Activity activity, InsetsListener listener) {
        if (activity == null) {
            return;
        }
        int height = new ScreenInsets(activity).getInsets().getNavigationBarHeight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    boolean isShowing = false;
                    int bottomInset = 0;
                    if (windowInsets != null) {
                        bottomInset = windowInsets.getSystemWindowInsetBottom();
                        isShowing = bottomInset == height;
                    }
                    AppLog.error(TAG, "onApplyWindowInsets: height:" + height + " isShowing:" + isShowing +" bottom:" + bottomInset);
                    if (listener != null) {
                        if (bottomInset <= height) {
                            listener.onInsetsChanged(isShowing, bottomInset);
                        }
                    }
                    // The insets are returned unchanged, so the default handling in the view tree
                    // still sees them.
                    return windowInsets;
                }
            });
        }
    }

    /**
     * True only when an action is a modify-password command whose client id equals this device's
     * prefixed client id. onPushMessage shows no dialog at all in that case.
     */
    private boolean hasPasswordChangedPush(List<ButtonAction> actionList) {
        if (actionList != null && actionList.size() > 0) {
            for (ButtonAction action : actionList) {
                if (TextUtils.equals(action.getCmdName(), "SK_PUSHMESSAGE_MODIFY_PASSWORD")
                        && TextUtils.equals(AppPreferences.getPrefixClientId(this), action.getClientId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a running home screen through onNewIntent instead of
     * creating a second one. The banner itself stays in TimedObjectCache, and the extra holds the
     * value that put returned for it.
     */
    public static void startHomeWithBanner(Context context, boolean needLoadCamera, BannerPage banner) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_NEED_LOAD_CAMERA, needLoadCamera);
        if (banner != null) {
            intent.putExtra(EXTRA_BANNER_INFO, TimedObjectCache.getInstance().put(banner));
        }
        context.startActivity(intent);
    }

    /**
     * CLEAR_TASK removes every screen of the task, so a fresh home screen is created. Unlike
     * startHomeWithBanner, the banner extra is written even when the banner is null.
     */
    public static void startHomeWithBannerForeground(Context context, boolean needLoadCamera, BannerPage banner) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_NEED_LOAD_CAMERA, needLoadCamera);
        intent.putExtra(EXTRA_BANNER_INFO, TimedObjectCache.getInstance().put(banner));
        context.startActivity(intent);
    }

    // Names the launch and login screens call: the start from launch reuses a running home screen,
    // the ones after sign-in start it on a cleared task.
    public static void start(Context context, boolean needLoadCamera, BannerPage banner) {
        startHomeWithBanner(context, needLoadCamera, banner);
    }

    public static void startFromLogin(Context context, boolean needLoadCamera, BannerPage banner) {
        startHomeWithBannerForeground(context, needLoadCamera, banner);
    }

    /**
     * Identical to startFromLogin: a cleared task and a fresh instance.
     */
    public static void startHomeWithUpdate(Context context, boolean needLoadCamera, BannerPage banner) {
        startHomeWithBannerForeground(context, needLoadCamera, banner);
    }

    public static void startHomeWithPage(Context context, boolean needLoadCamera, BannerPage banner) {
        startHomeWithBannerForeground(context, needLoadCamera, banner);
    }

    /**
     * Sends only the device id. readStartExtras looks the camera up again, and onResume then opens
     * the message tab filtered to it. Need-load-camera is false because the camera list is
     * expected to be loaded already.
     */
    public static void startHomeForMessage(Context context, CameraInfo device) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_NEED_LOAD_CAMERA, false);
        if (device != null) {
            intent.putExtra("extra_iot_id", device.getAliDeviceId());
        }
        intent.putExtra(EXTRA_START_FOR_MESSAGE, true);
        context.startActivity(intent);
    }

    /**
     * Clears the task. The settings flag makes the next onResume switch to the settings tab.
     */
    public static void startHomeForSettings(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_NEED_LOAD_CAMERA, false);
        intent.putExtra(EXTRA_START_FOR_SETTING, true);
        context.startActivity(intent);
    }

    /**
     * Stores null in TimedObjectCache, so the banner extra is present but refers to no banner.
     */
    public static void startHomeWithoutBanner(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_NEED_LOAD_CAMERA, false);
        intent.putExtra(EXTRA_BANNER_INFO, TimedObjectCache.getInstance().put(null));
        context.startActivity(intent);
    }

    /**
     * Looks each fragment up by its class name tag first. After the activity is recreated, the
     * FragmentManager has already restored them, and adding new ones would stack duplicates in
     * layout_content.
     */
    private void setupFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment oldFragment = fragmentManager.findFragmentByTag(HomeMessageFragment.class.getName());
        if (oldFragment == null) {
            messageFragment = new HomeMessageFragment();
            fragmentTransaction.add(R.id.layout_content, messageFragment, HomeMessageFragment.class.getName());
        } else {
            messageFragment = (HomeMessageFragment) oldFragment;
        }

        oldFragment = fragmentManager.findFragmentByTag(HomeCamerasFragment.class.getName());
        if (oldFragment == null) {
            camerasFragment = new HomeCamerasFragment();
            fragmentTransaction.add(R.id.layout_content, camerasFragment, HomeCamerasFragment.class.getName());
        } else {
            camerasFragment = (HomeCamerasFragment) oldFragment;
        }

        oldFragment = fragmentManager.findFragmentByTag(HomeSettingsFragment.class.getName());
        if (oldFragment == null) {
            settingsFragment = new HomeSettingsFragment();
            fragmentTransaction.add(R.id.layout_content, settingsFragment, HomeSettingsFragment.class.getName());
        } else {
            settingsFragment = (HomeSettingsFragment)oldFragment;
        }
        fragmentTransaction.commitAllowingStateLoss();

        // Visibility is set in a second transaction, after the adds, so that restored fragments
        // and new ones are treated the same way. The camera tab is always the one shown first.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(messageFragment);
        fragmentTransaction.hide(settingsFragment);
        fragmentTransaction.show(camerasFragment);
        currentFragment = camerasFragment;
        fragmentTransaction.commitAllowingStateLoss();
        // Called directly because no tab switch happens at startup. onResume calls onPageStart on
        // the current fragment again.
        currentFragment.onPageStart();
    }

    /**
     * Unlike hasPasswordChangedPush, this matches a modify-password action from any client. It
     * drives the force-logout flag and disables key handling in the message dialog.
     */
    private boolean hasPasswordModifyMessage(List<ButtonAction> actionList) {
        if (actionList != null && !actionList.isEmpty()) {
            for (ButtonAction action : actionList) {
                if (TextUtils.equals(action.getCmdName(), "SK_PUSHMESSAGE_MODIFY_PASSWORD")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The loading view stays visible until one of the paths below ends. After an SDK failure, only
     * error code 10011 still goes on to the server logout. Any other code hides the loading view,
     * shows a toast and keeps the user signed in.
     */
    private void logout() {
        loadingView.setVisibility(View.VISIBLE);
        LoginBusiness.logout(new ILogoutCallback() {
            @Override
            public void onLogoutFailed(int code, String message) {
                AppLog.warn(TAG, "onLogoutFailed: code = " + code + " msg = " + message);
                if (code == 10011) {
                    // retry(3) subscribes again after an error up to three times, so at most four
                    // server logout requests are sent before the observer's onError runs.
                    createSkyLogoutCompletable()
                            .retry(3)
                            .observeOn(Schedulers.io())
                            .doFinally(createLogoutAction())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(createLogoutObserver());
                } else {
                    loadingView.setVisibility(View.GONE);
                    ToastHelper2.showToast(getBaseContext().getString(R.string.logout_ali_failed));
                }
            }

            @Override
            public void onLogoutSuccess() {
                AppLog.debug(TAG, "onLogoutSuccess: ");
                createSkyLogoutCompletable()
                        .retry(3).doFinally(createLogoutAction())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(createLogoutObserver());
            }
        });

    }

    /**
     * NEW_TASK lets the browser open as its own task rather than on top of this screen's stack.
     */
    private void openUrlInBrowser(String weburl) {
        Uri uri = Uri.parse(weburl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
   }

    /**
     * Button type 2 opens the URL in the in-app WebView with no transition animation, and type 5
     * hands it to the system browser. Any other type, or an empty URL, does nothing.
     */
    private void handleLinkAction(int buttonType, String url) {
        if (TextUtils.isEmpty(url)) {
            AppLog.info(TAG, "url is empty!");
            return;
        }
        if (buttonType == 2) {
            // webView
            WebViewActivity.start(this, url);
            overridePendingTransition(0, 0);
        } else if (buttonType == 5) {
            // system browser
            openUrlInBrowser(url);
        }
    }

    /**
     * Reports the token in the background and only logs the result. The subscription is not kept,
     * so it is not cancelled when the screen is destroyed.
     */
    private void reportPushToken(String token) {
        AppLog.error(TAG, "reportPushToken");
        TokenReporter.reportRegIdOrToken(token)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseResponse>() {
            @Override
            public void accept(BaseResponse baseResponse) throws Exception {
                Log.i(TAG, "reportPushToken:" + baseResponse);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.i(TAG, "reportPushToken error:" + throwable);
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Maps a push button's command name to a screen or action. Commands that need a camera look it
     * up by serial number in the cached list and fall back where a case allows it. An unknown
     * command only shows a toast asking the user to update the app.
     */
    private void handlePushAction(ButtonAction action) {
        switch (action.getCmdName()) {
            case "SK_PUSHMESSAGE_TFCARD_ERROR": {
                CameraInfo camera = findDeviceById(action.getSn());
                if (camera != null) {
                    SettingStorageActivity.start(HomeActivity.this, camera);
                } else {
                    AppLog.info(TAG, "camera not found:" + action.getSn());
                }
            }
            break;
            case "SK_PUSHMESSAGE_MODIFY_PASSWORD": {
                logout();
                // Clears the stored force-logout flag right after logout starts. The logout itself
                // runs asynchronously, so the flag is already cleared while it is still in
                // progress.
                setPasswordChanged(false);
            }
            break;
            case "SK_PUSHMESSAGE_RENEW_DATAPACKAGE": {
                CameraInfo camera = findDeviceById(action.getSn());
                if (camera != null) {
                    CloudMarketActivity.startPackages(this, camera.getAliDeviceId(), camera.getDeviceName());
                } else {
                    // When the camera is not in the list, the market home page opens instead of
                    // that device's packages.
                    CloudMarketActivity.startHomePage(this);
                }
            }
            break;
            case "SK_PUSHMESSAGE_RENEW_CLOUDSTORAGE": {
                CameraInfo camera = findDeviceById(action.getSn());
                CloudMarketActivity.startDevice(this, camera != null ? camera : null);
            }
            break;
            case "SK_PUSHMESSAGE_SHARE_DEVICE": {
                Intent intent = new Intent(this, NoticeActivity.class);
                startActivity(intent);
            }
            break;
            default:
                ToastHelper2.showToast(getString(R.string.update_app));
                break;
        }
    }

    /**
     * Compares sn against each camera's device name, not its IoT id. It returns the first match,
     * or null when the list is null, empty or has no match.
     */
    private CameraInfo findDeviceById(String sn) {
        List<CameraInfo> cameras = App.getInstance().getAppState().getCameraList();
        if (cameras != null && !cameras.isEmpty()) {
            for (CameraInfo camera : cameras) {
                if (TextUtils.equals(camera.getDeviceName(), sn)) {
                    return camera;
                }
            }
        }
        return null;
    }

    /**
     * Returns false only when the message is not valid JSON. An empty message and an unknown
     * message type both return true without showing anything. Type 1 shows a text dialog, type 3
     * opens the message's file name as a web page, and type 2 shows an image dialog.
     */
    @Override
    public boolean onPushMessage(String msg) {
        //把收到的消息展示在界面上
        AppLog.error(TAG, "handlePushMessage:" + msg);
        if (!TextUtils.isEmpty(msg)) {
            Gson gson = new Gson();
            PushMessage pushMessage = null;
            try {
                pushMessage = gson.fromJson(msg, PushMessage.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                return false;
            }
            if (pushMessage.getMessageType() == 1) {
                // 文字样式
                List<ButtonAction> actionList = null;
                AppLog.error(TAG, "MessageBody:" + pushMessage.getMessageBody());
                if (!TextUtils.isEmpty(pushMessage.getMessageBody())) {
                    try {
                        // The body holds a JSON array of button actions. If it cannot be parsed,
                        // actionList stays null and the dialog is still shown, but buttons that
                        // need an action do nothing.
                        actionList = gson.fromJson(pushMessage.getMessageBody()
                                , new TypeToken<List<ButtonAction>>() {}.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
                // Nothing is shown when this client made the password change itself. Otherwise the
                // dialog appears, and any modify-password action also saves the force-logout flag.
                if (!hasPasswordChangedPush(actionList)) {
                    showMessageDialog(pushMessage.getMessageTitle(), pushMessage.getMessageText(),
                            pushMessage.getButtonSetUps(), actionList);
                    if (hasPasswordModifyMessage(actionList)) {
                        setPasswordChanged(true);
                    }
                }
            } else if (pushMessage.getMessageType() == 3) {
                // URL样式
                if (!TextUtils.isEmpty(pushMessage.getFileName())) {
                    // webView打开url
                    WebViewActivity.start(this, pushMessage.getFileName());
                    overridePendingTransition(0, 0);
                } else {
                    AppLog.info(TAG, "url is empty:");
                }
            } else if (pushMessage.getMessageType() == 2) {
                // 图片样式
                int width = 720;
                int height = 360;
                try {
                    // The size is split on a literal asterisk. For "1080*540" the result is 1080
                    // and 540. For "640*x", width becomes 640 and the height parse throws, which
                    // keeps 360. A null size throws inside the try and leaves both at 720 and 360.
                    String hw[] = pushMessage.getImageSize().split("\\*");
                    if (hw != null && hw.length == 2) {
                        width = Integer.parseInt(hw[0]);
                        height = Integer.parseInt(hw[1]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppLog.debug(TAG, "image width:" + width + ", height:" + height);
                showImageDialog(width, height, pushMessage.getFileName(), pushMessage.getImgButtons());
            }
        }
        return true;
    }

    public ConstraintLayout getNewTipsLayout() {
        return newTipsLayout;
    }

    /**
     * A null intent keeps the previous flags. Missing extras read as false, so a plain launch
     * clears any pending tab request. An unknown device id leaves pendingDevice null.
     */
    private void readStartExtras(Intent intent) {
        if (intent == null) {
            AppLog.info(TAG, "getMessageParam, intent is null");
        } else {
            startForMessage = intent.getBooleanExtra(EXTRA_START_FOR_MESSAGE, false);
            startForSetting = intent.getBooleanExtra(EXTRA_START_FOR_SETTING, false);
            if (startForMessage) {
                String deviceId = intent.getStringExtra("extra_iot_id");
                pendingDevice = App.getInstance().getAppState().getCameraById(deviceId);
            }
        }
    }

    public void refreshMessages() {
        messageFragment.buildDeviceFilterList();
    }

    /**
     * The APK version check runs only when CommonUtils.isEnabled() is false. Start extras are read
     * here so that they are ready before the first onResume.
     */
    @Override
    protected void onPrepare() {
        super.onPrepare();
        if (!CommonUtils.isEnabled()) {
            AppUpgradeManager.getInstance().checkApkVersion();
        }
        readStartExtras(getIntent());
    }

    /**
     * An entry already stored for the same code is replaced.
     */
    public synchronized void putCachedEntry(String skyCode, VipInfo vipInfo) {
        entryCache.put(skyCode, vipInfo);
    }

    /**
     * All four tabs report to onTabClick. The message, camera and settings tabs switch fragments,
     * and the market tab opens a separate screen.
     */
    @Override
    protected void initViews2() {
        contentLayout = (ViewGroup)findViewById(R.id.layout_content);
        messageTab = (BezierTabView) findViewById(R.id.view_message);
        devicesTab = (BezierTabView) findViewById(R.id.view_devices);
        settingsTab = (BezierTabView) findViewById(R.id.view_settings);
        cloudMarketTab = (BezierTabView) findViewById(R.id.view_cloud_market);
        tabLayout = (ViewGroup)findViewById(R.id.layout_tab);
        loadingView = (LoadingView)findViewById(R.id.view_home_loading);
        newTipsLayout = (ConstraintLayout)findViewById(R.id.layout_new_tips);
        messageTab.setOnTabClickListener(this);
        devicesTab.setOnTabClickListener(this);
        settingsTab.setOnTabClickListener(this);
        cloudMarketTab.setOnTabClickListener(this);
        boolean allowed = AccountStateUtils.isMarketAllowed();
        // The market tab is shown at start only when the account allows it. setTabBarVisibility
        // shows it again once the account allows it.
        cloudMarketTab.setVisibility(allowed ? View.VISIBLE : View.GONE);
    }

    /**
     * Persists the force-logout preference. It is set when a password-change push arrives and
     * cleared when the user acts on it.
     */
    public void setPasswordChanged(boolean changed) {
        AppPreferences.setForceLogout(this, changed);
    }

    /**
     * The visibility applies to the whole bar. The market tab is then set from the account rule
     * alone, so it stays hidden while the account does not allow the market, even when the bar is
     * shown.
     */
    public void setTabBarVisibility(int visibility) {
        tabLayout.setVisibility(visibility);
        if (AccountStateUtils.isMarketAllowed()) {
            cloudMarketTab.setVisibility(View.VISIBLE);
        } else {
            cloudMarketTab.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the image closes the dialog and follows only the first image button, if there is
     * one. Each call adds a new dialog under the same tag, and commitAllowingStateLoss keeps a
     * push that arrives after state saving from throwing.
     */
    public void showImageDialog(int imgWidth, int imgHeight, String url, List<ImageButton2> imgButtons) {
        ImageDialog dialog = new ImageDialog(imgWidth, imgHeight, url);
        dialog.setImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (imgButtons != null && !imgButtons.isEmpty()) {
                    ImageButton2 imgButton = imgButtons.get(0);
                    if (imgButton != null) {
                        handleLinkAction(imgButton.getImgButtonType(), imgButton.getJumpAroundUrl());
                    } else {
                        AppLog.info(TAG, "imgButton is null");
                    }
                }
            }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(dialog, "imageDialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Switches to the message tab, drops any date filter, then filters by the given camera.
     * pendingDevice may be null here when the pushed device was not found.
     */
    public void showMessageForCamera(CameraInfo camera) {
        showFragment(messageFragment);
        selectTab(messageTab);
        messageFragment.clearSelectedDate();
        messageFragment.filterByCamera(camera);
    }

    public void showSettingsTab() {
        showFragment(settingsFragment);
        selectTab(settingsTab);
    }

    // Rx回调写法
    public Completable createSkyLogoutCompletable() {
        AppLog.debug(TAG, "skyLogout: ");
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                try {
                    retrofit2.Response<BaseResponse> response = RetrofitClients.getMainApi().logout().execute();
                    if (response.isSuccessful() && response.body() != null
                            && response.body().isSuccess()) {
                        AppLog.debug(TAG, "subscribe: success");
                        emitter.onComplete();
                    } else {
                        emitter.onError(new IOException(response.toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a saved true value is copied back into the intent. A saved false leaves the
        // intent's own extra unchanged.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(EXTRA_NEED_LOAD_CAMERA)) {
                getIntent().putExtra(EXTRA_NEED_LOAD_CAMERA, true);
            }
        }
        // The layout must be set before setupFragments, because the fragments are added to its
        // layout_content container.
        setContentView(R.layout.activity_home);
        setupTransparentStatusBar();
        onPrepare();
        setupFragments();
        // The push service lives while the home screen is bound to it; onServiceConnected hooks
        // its messages up to the push dialogs.
        mqttBound = bindService(new Intent(this, MqttService.class), this, BIND_AUTO_CREATE);
        PushManager.getInstance().bindUser();
        devicesTab.setSelected(true);
        initHook();
        DeleteTempFileService.startClearLogFile(this);
        fetchPushToken();
        AgreementStore.checkAgreement(this);
        TokenReporter.reportCurrentLanguage();
    }

    /**
     * Runs only when CommonUtils.isEnabled() is true, which is the opposite condition from the
     * version check. A failed fetch is only logged. An empty token is not reported.
     */
    private void fetchPushToken() {
        if (!CommonUtils.isEnabled()) {
            return;
        }
        AppLog.error(TAG, "printToken");
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        AppLog.error(TAG, "printToken onComplete");
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        AppLog.debug(TAG, "token:" + token);
                        if (!TextUtils.isEmpty(token)) {
                            reportPushToken(token);
                        }
                    }
                });
    }

    /**
     * Returns at once on the one device model matched here, so no status bar or insets handling is
     * installed there. If the dark status bar text cannot be set, a half-transparent status bar
     * color is used instead.
     */
    private void setupTransparentStatusBar() {
        if ("9M81_SWS".equalsIgnoreCase(Build.MODEL)) {
            AppLog.error(TAG, "setTransparentStatusBar: has no status bar, nothing to set");
            return;
        }

        StatusBarUtils.setFitsSystemWindows(this, false);
        StatusBarUtils.setTranslucentStatus(this);
        if (!StatusBarUtils.setStatusBarDarkTheme(this, true)) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.halfTransparent));
        }

        // Pads the decor view's bottom by the navigation bar height while that bar is showing, so
        // content is not drawn under it. Otherwise the padding is removed.
        observeBottomInsets(this, new InsetsListener() {
            @Override
            public void onInsetsChanged(boolean visible, int height) {
                if (visible) {
                    getWindow().getDecorView().setPadding(0, 0, 0, height);
                } else {
                    getWindow().getDecorView().setPadding(0, 0, 0, 0);
                }
            }
        });
    }

    /**
     * Pending logout subscriptions are disposed before the superclass tears down. The entry cache,
     * unread counter and update manager are cleared, so nothing carries over to the next home
     * screen.
     */
    @Override
    protected void onDestroy() {
        if (disposables != null) {
            disposables.dispose();
        }
        super.onDestroy();
        synchronized (this) {
            entryCache.clear();
        }
        MessageUnreadCounter.getInstance().clear();
        UpdateManager.getInstance().clear();
        unbindMqttService();
    }

    /**
     * Gives the message fragment the first chance to consume back. Otherwise two presses within
     * 5000 ms exit. For example, presses at 10000 and 13000 exit, since the gap of 3000 is within
     * the limit. Presses at 10000 and 16000 only show the hint twice. Back always returns true, so
     * the superclass never sees it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean handled = false;
            if (currentFragment instanceof HomeMessageFragment) {
                handled = ((HomeMessageFragment)currentFragment).handleBackPressed();
            }
            if (!handled) {
                long now = System.currentTimeMillis();
                if (now - lastBackPressTime > 5000) {
                    ToastHelper2.showToast(getString(R.string.operate_again_for_exit));
                } else {
                    unbindMqttService();
                    finish();
                    if (!CommonUtils.isEnabled()) {
                        EventReporter.reportOnResume(getApplicationContext());
                    }
                    // System.exit ends the whole process right after finish, so onDestroy and
                    // other pending work may not run. The service is therefore unbound just
                    // before.
                    System.exit(0);
                }
                lastBackPressTime = now;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The new extras are merged into the stored intent, so later reads such as onSaveInstanceState
     * see them. The flags are read from the new intent, and onResume, which follows, acts on them.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.error(TAG, "onNewIntent");
        getIntent().putExtras(intent);
        readStartExtras(intent);
    }

    /**
     * Lets the visible fragment end its page session while the screen is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (currentFragment != null) {
            currentFragment.onPageEnd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (currentFragment != null) {
            currentFragment.onPageStart();
        }
        // Passing false lets the FriendCache expiry decide, so frequent resumes do not each send a
        // request.
        requestDevicePrivileges(false);
        // A message request takes priority. A settings request is only handled when no message
        // request is pending.
        if (startForMessage) {
            refreshMessages();
            showMessageForCamera(pendingDevice);
            startForMessage = false;
            pendingDevice = null;
        } else if (startForSetting) {
            showSettingsTab();
            startForSetting = false;
        }
        if (mqttService != null && !mqttService.isRegistered()) {
            AppLog.error(TAG, "reconnect MQTT");
        } else {
            AppLog.error(TAG, "mqtt maybe connect:" + mqttService);
        }

        // Re-applies the market rule on every resume: the tab bar shows every tab again, then the
        // cloud market tab is hidden unless the account allows it.
        setTabBarVisibility(tabLayout.getVisibility());
    }

    /**
     * Saves whether cameras must be loaded, defaulting to DEFAULT_FLAG when the intent has no
     * extra. onCreate restores it after process recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(EXTRA_NEED_LOAD_CAMERA, getIntent().getBooleanExtra(EXTRA_NEED_LOAD_CAMERA, DEFAULT_FLAG));
        super.onSaveInstanceState(outState);
    }

    /**
     * Keeps the service reference at once, but hooks up the push callback only after a 3000 ms
     * delay posted on the content view. The runnable checks again because onServiceDisconnected
     * may have cleared the reference in the meantime.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        AppLog.error(TAG, "onServiceConnected:" + name);
        MqttService.LocalBinder binder = (MqttService.LocalBinder)service;
        mqttService = binder.getService();
        contentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mqttService != null) {
                    AppLog.error(TAG, "set push callback");
                    mqttService.setCallback(HomeActivity.this::onPushMessage);
                }
            }
        }, 3000);
    }

    /**
     * Clearing the reference makes the delayed callback registration skip.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        AppLog.error(TAG, "onServiceDisconnected:" + name);
        mqttService = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Hides every other tab fragment and shows the target in one transaction. The old fragment
     * gets onPageEnd before the new one gets onPageStart. Choosing the current tab again ends and
     * restarts its page session.
     */
    private void showFragment(HomeBaseFragment fragment) {
        HomeBaseFragment fragments[] = new HomeBaseFragment[] {messageFragment, camerasFragment, settingsFragment};
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (HomeBaseFragment fragment1 : fragments) {
            if (fragment1 != fragment) {
                transaction.hide(fragment1);
            } else {
                transaction.show(fragment);
            }
        }
        if (currentFragment != null) {
            currentFragment.onPageEnd();
        }
        currentFragment = fragment;
        currentFragment.onPageStart();
        transaction.commitAllowingStateLoss();
    }

    /**
     * Key handling in the dialog is turned off whenever the actions include a password change.
     * Buttons that are null or of type 1 or 4 only close the dialog. Types 2 and 5 open links. Any
     * other type runs the first action whose button id matches.
     */
    private void showMessageDialog(String title, String text, List<MessageButton> buttons,
                                   List<ButtonAction> actionList) {
        MessageDialog dialog = new MessageDialog(false, null);
        dialog.setTitle(title)
                .setMessage(text)
                .setButtons(buttons)
                .setKeyListenEnabled(!hasPasswordModifyMessage(actionList))
                .setListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(MessageDialog dialog1, MessageButton button) {
                        dialog1.dismiss();
                        if (button == null
                                || button.getButtonType() == 1 || button.getButtonType() == 4) {
                            AppLog.error(TAG, "exit, button type:" + (button != null ? button.getButtonType() : ""));
                        } else if(button.getButtonType() == 2
                                || button.getButtonType() == 5) {
                            handleLinkAction(button.getButtonType(), button.getJumpAroundUrl());
                        } else {
                            if (actionList != null && !actionList.isEmpty()) {
                                for (ButtonAction action : actionList) {
                                    if (TextUtils.equals(button.getButtonId(), action.getButtonId())) {
                                        handlePushAction(action);
                                        return;
                                    }
                                }
                                AppLog.info(TAG, "not found button click action");
                            } else {
                                AppLog.error(TAG, "actionList is empty");
                            }
                        }
                    }
                });
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(dialog, "message_dialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * The message tab rebuilds its device filter and clears both the date and camera filters, so
     * it always opens on all messages. The market tab starts its own screen and changes neither
     * the selected tab nor the visible fragment. An unknown id does nothing.
     */
    @Override
    public void onTabClick(View view) {
        HomeBaseFragment toShow = null;
        int id = view.getId();
        AppLog.debug(TAG, "id: " + id);
        if (R.id.view_message == id) {
            messageFragment.buildDeviceFilterList();
            messageFragment.clearSelectedDate();
            selectTab(view);
            messageFragment.filterByCamera(null);
            toShow = messageFragment;
        } else if (R.id.view_devices == id) {
            selectTab(view);
            toShow = camerasFragment;
        } else if (R.id.view_settings == id) {
            UmengEventReporter.onHomeSettingTabClick(this);
            selectTab(view);
            toShow = settingsFragment;
        } else if (R.id.view_cloud_market == id) {
            CloudMarketActivity.startDevice(HomeActivity.this, null);
        }
        if (toShow != null) {
            showFragment(toShow);
        }
    }

    /**
     * The open flag is passed to the camera fragment as the network state. When it is true, a
     * local broadcast also tells listeners to fetch child device product info again. Nothing
     * happens before the camera fragment exists.
     */
    @Override
    public void onItemChanged(int what, boolean isOpen) {
        super.onItemChanged(what, isOpen);
        if (camerasFragment != null) {
            camerasFragment.setNetworkConnected(isOpen);
            if (isOpen) {
                AppLog.error(TAG, "onNetworkStateChange: send broadcast.");
                Intent i = new Intent("com.zennetra.picamera.ACTION_GOT_CHILD_DEVICES_PRODUCT_INFO");
                LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(i);
            }
        }
    }

    /**
     * Lowers the badge but never below zero. For example, a badge of 3 decreased by 5 becomes 0,
     * and a badge already at 0 is left unchanged.
     */
    public void decreaseBadge(int number) {
        int badgeNumber = messageTab.getNumber();
        AppLog.debug(TAG, "badgeNumberDown: old num = " + badgeNumber);
        if (badgeNumber > 0) {
            messageTab.setNumberString(Math.max(0, badgeNumber - number));
        }
    }

    /**
     * Sets the message tab's badge directly to the given count, replacing whatever it showed.
     */
    public void setBadgeNumber(int badgeNumber) {
        messageTab.setNumberString(badgeNumber);
    }
}
