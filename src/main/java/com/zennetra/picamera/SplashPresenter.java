/*
 * Decides at splash time whether a stored session can be reused, and otherwise sends the screen to
 * login. login() works on an RxJava io thread: it checks the stored token and both SDK login
 * states, then refreshes the IoT credential and blocks until the SDK answers. If that refresh
 * fails, it re-authorizes with the user's auth code, and finally it runs the server token check
 * synchronously. The Boolean result comes back on the main thread, where success loads the device
 * list and failure opens the login page. Because most of this work runs off the main thread,
 * toasts go through a main-looper Handler.
 */
package com.zennetra.picamera;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialListener;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageError;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.bean.UserInfo;
import com.zennetra.picamera.data.DeviceRecord2;
import com.zennetra.picamera.data.FileRecord;
import com.zennetra.picamera.discovery.AliSdkInit;
import com.zennetra.picamera.home.tabcamera.DeviceLoader;
import com.zennetra.picamera.login.model.ErrorMessages;
import com.zennetra.picamera.net.BlockingResult;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.utils.RegionUtils;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Response;

public class SplashPresenter implements SplashActions, LifecycleObserver {
    private static final String TAG = "SplashPresenter";

    private SplashView view;
    /**
     * Bound to the main looper so toasts requested from io-thread code run on the UI thread.
     */
    private Handler handler;

    public SplashPresenter(SplashView view) {
        this.view = view;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns true when there is no credential manager or the refresh token has not expired.
     * Otherwise it starts an asynchronous refresh and blocks the calling thread until a callback
     * fills the result, which is why login() calls it from its io thread.
     */
    private boolean ensureIoTCredential(){
        IoTCredentialManage manage = IoTCredentialManageImpl.getInstance(App.getInstance());
        if(manage != null) {
            boolean isExpired = manage.isIoTRefreshTokenExpired();
            AppLog.info(TAG, "isIoTRefreshTokenExpired：" + isExpired);
            if (!isExpired) {
                return true;
            } else {
                // Filled by whichever refresh callback fires; setReady and signal release the wait
                // below.
                BlockingResult<Boolean> result = new BlockingResult<>();
                manage.asyncRefreshIoTCredential(new IoTCredentialListener() {
                    @Override
                    public void onRefreshIoTCredentialFailed(IoTCredentialManageError error) {
                        AppLog.error(TAG, "onRefreshIoTCredentialFailed");
                        if (error != null) {
                            AppLog.error(TAG, "error code is:" + error.errorCode);
                        }
                        // A failed refresh with no active network still counts as valid, so an
                        // offline start is not forced to log in. A failure while connected returns
                        // false, which lets login() try authorizeWithAli.
                        ConnectivityManager connManager = (ConnectivityManager)
                                view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo info = connManager.getActiveNetworkInfo();
                        boolean isNetworkConnected = info != null && info.isConnected();
                        if (!isNetworkConnected) {
                            AppLog.error(TAG, "onRefreshIoTCredentialFailed: net is not connectivity.");
                            result.setValue(Boolean.TRUE);
                        } else {
                            result.setValue(Boolean.FALSE);
                        }
                        result.setReady(true);
                        result.signal();
                    }

                    @Override
                    public void onRefreshIoTCredentialSuccess(IoTCredentialData success) {
                        AppLog.error(TAG, "onRefreshIoTCredentialSuccess");
                        result.setValue(Boolean.TRUE);
                        result.setReady(true);
                        result.signal();
                    }
                });
                // Skips the wait when a callback has already set the value before this point.
                if (result.getValue() == null) {
                    result.await();
                }
                return result.getValue();
            }
        } else {
            return true;
        }
    }


    /**
     * Clears the local token on an io thread, then opens the login page on the main thread. The
     * force-logout preference is reset only when the clear completes; an error skips that reset
     * and just navigates.
     */
    private void resetTokenAndGotoLogin() {
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull CompletableEmitter emitter) throws Exception {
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
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        AppPreferences.setForceLogout(view.getContext(), false);
                        view.gotoLoginPage();
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        view.gotoLoginPage();
                    }
                });
    }

    /**
     * Checks the token with a blocking HTTP call, so a network failure throws and reaches
     * login()'s error consumer. It assumes a current token with a non-empty file path, which
     * login() ensures by checking isLoggedIn() first.
     */
    private boolean checkSkyworthToken() throws Exception {
        boolean isAuthorizedOk = true;
        BaseResponse baseResponseInfo = null;
        Call<BaseResponse> checkTokenCall =  RetrofitClients.getMainApi().checkTokenTime();
        Response<BaseResponse> response = checkTokenCall.execute();

        // The token's file path is the key for the stored user record loaded below.
        FileRecord myUvdToken = LoginBusiness2.getInstance().getCurrentToken();
        String filePath = myUvdToken.getFilePath();
        DeviceRecord2 userInfo = App.getInstance().getDaoSession().getTbUserDao().load(filePath);

        // The code starts as the HTTP status and is replaced wholesale by the response body when
        // there is one, so the body's own code wins: an HTTP 200 whose body carries 13200 yields
        // 13200.
        baseResponseInfo = new BaseResponse();
        AppLog.debug(TAG, "checkTokenTime response:" + response);
        if (response != null) {
            AppLog.debug(TAG, "response baseResponseInfo: " + response.body());
            baseResponseInfo.setCode(response.code());
            if(response.body() != null) {
                baseResponseInfo = response.body();
            }
        }

        if(userInfo != null) { //已经登录时不为null
            // User info, country, language and region are applied before the code check, so they
            // are set even when the check fails.
            App.getInstance().setUserInfo(new UserInfo(userInfo));
            if (CommonUtils.isEnabled()) {
                AliSdkInit.initCountry(userInfo.getModel());
                AliSdkInit.initLanguage(view.getContext());
                RegionUtils.syncRegion(userInfo.getModel());
            }
        } else {
            AppLog.info(TAG, "should not be null here!!!check it please!!!!!");
        }

        // Only code 200 returns true. 13200 returns false silently, and 401 only logs a warning.
        // Any other code, such as 500, also shows the mapped error toast and clears the app state
        // before returning false.
        if (200 != baseResponseInfo.getCode()) {
            if (baseResponseInfo.getCode() != 13200) {
                AppLog.error(TAG, "check skyworth token failure but not ensure expire or not.");
                if (baseResponseInfo.getCode() == 401) {
                    AppLog.warn(TAG, "check skyworth token failure but 401, should not happen here.");
                } else {
                    showToast(ErrorMessages.getErrorMessage(baseResponseInfo.getCode(),
                            view.getContext().getString(R.string.check_token_not_pass, baseResponseInfo.getCode())));
                    App.getInstance().getAppState().clear();
                }
            }
            isAuthorizedOk = false;
        }

        return isAuthorizedOk;
    }

    /**
     * Reports the device-list load result to the view; only the failure path checks whether the
     * view is destroyed first, and the cache-loaded callback does nothing.
     */
    private void loadDeviceList() {
        DeviceLoader.getInstance().loadDevices(new DeviceLoader.DeviceLoadCallback() {
            @Override
            public void onCacheLoaded() {
            }

            @Override
            public void onSuccess() {
                AppLog.error(TAG, "onLoadedSuccess");
                view.setDeviceListLoaded(true);
            }

            @Override
            public void onFailure() {
                AppLog.warn(TAG, "onLoadedFailure");
                if (view.isDestroyed()) {
                    AppLog.error(TAG, "loadDeviceList: activity is destroyed");
                    return;
                }
                view.setDeviceListLoaded(false);
            }
        });
    }

    /**
     * Posted to the main looper; connectivity is read when the runnable runs, which picks between
     * the token-failure message and the no-network message.
     */
    private void showNetworkError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager connManager = (ConnectivityManager)
                        view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connManager.getActiveNetworkInfo();
                boolean isNetworkConnected = info != null && info.isConnected();
                if (isNetworkConnected) {
                    ToastHelper2.showToast(view.getContext().getString(R.string.check_token_failure));
                } else {
                    ToastHelper2.showToast(view.getContext().getString(R.string.has_no_network));
                }
            }
        });
    }

    /**
     * Posts the toast so the io-thread token check can show it on the UI thread.
     */
    private void showToast(String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastHelper2.showToast(message);
            }
        });
    }

    @Override
    public void logout() {
        // Both SDK outcomes call resetTokenAndGotoLogin, so a failed SDK logout still resets and
        // opens the login page.
        LoginBusiness.logout(new ILogoutCallback() {
            @Override
            public void onLogoutFailed(int code, String msg) {
                AppLog.warn(TAG, "onLogoutFailed: code = "+code +" msg = "+msg);
                resetTokenAndGotoLogin();
            }

            @Override
            public void onLogoutSuccess() {

                AppLog.debug(TAG, "onLogoutSuccess: ");
                resetTokenAndGotoLogin();
            }
        });
    }


    @Override
    public void login() {
        AppLog.debug(TAG, "doLoginSkyworthBusiness");

        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull SingleEmitter<Boolean> emitter) throws Exception {
                AppLog.debug(TAG, "doLoginSkyworthBusiness start");

                // The stored token record, the SDK's login state and LoginBusiness2's state must
                // all agree; if any of them is false, the view goes to login.
                boolean isAliSdkLogin = isLoggedIn() && LoginBusiness.isLogin()
                        && LoginBusiness2.getInstance().isLoggedIn();
                // 不论是否已登录，都先检查 IoT 凭证
                boolean isIoTCredentialValid = ensureIoTCredential();
                if (!isAliSdkLogin) {
                    emitter.onSuccess(false);
                    return;
                }
                // 凭证无效时先用 authCode 重新授权
                if (!isIoTCredentialValid && !authorizeWithAli()) {
                    emitter.onSuccess(false);
                    return;
                }

                // An exception thrown here skips onSuccess and is delivered to the error consumer
                // below.
                boolean result = checkSkyworthToken();
                AppLog.debug(TAG, "check login finish");
                emitter.onSuccess(result);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        // The result may arrive after the screen is gone, so a destroyed view gets
                        // no navigation.
                        if (view.isDestroyed()) {
                            AppLog.error(TAG, "accept: activity is destroyed");
                            return;
                        }
                        if (result) {
                            view.onLoginSuccess();

                            // Device loading starts only after onLoginSuccess, so the view learns
                            // of the login before it gets the list result.
                            loadDeviceList();
                        } else { //跳到未登录页面
                            view.gotoLoginPage();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors, for example from the token check's network call, show a
                        // message, reset app state and go to the camera list with the device list
                        // not loaded.
                        AppLog.error(TAG, "check skyworth token failure:"+throwable.toString());
                        if (view.isDestroyed()) {
                            AppLog.error(TAG, "onError: activity is destroyed");
                            return;
                        }

                        showNetworkError();
                        App.getInstance().getAppState().clear();
                        view.gotoCameraListPage(false);
                    }
                });

    }

    /**
     * 是否被认证过，返回值为true，并不一定有效
     */
    @Override
    public boolean isLoggedIn() {
        FileRecord result = LoginBusiness2.getInstance().getCurrentToken();
        // A missing record or an empty file path counts as not logged in.
        return !(result == null || TextUtils.isEmpty(result.getFilePath()));
    }

    /**
     * 使用 authCode 进行阿里登录，阻塞等待结果
     */
    public boolean authorizeWithAli() {
        // In login() this runs before the token check sets user info, so it depends on user info
        // that App already holds; with none it returns false without calling the SDK.
        UserInfo userInfo = App.getInstance().getUserInfo();
        if(userInfo == null) {
            return false;
        }
        // The user's openId serves as the auth code; only whether it is present is logged, not its
        // value.
        final String authCode = userInfo.getOpenId();
        AppLog.debug(TAG, "authorize2Ali authCode present: " + !TextUtils.isEmpty(authCode));

        BlockingResult<Boolean> result = new BlockingResult<>();

        LoginBusiness.authCodeLogin(authCode, new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                result.setValue(Boolean.TRUE);
                result.setReady(true);
                result.signal();
            }

            @Override
            public void onLoginFailed(int code, String message) {
                Log.w(TAG, "authorize2Ali onLoginFailed code: "+code+", failed: " + message);
                result.setValue(Boolean.FALSE);
                result.setReady(true);
                result.signal();
            }
        });
        // Blocks the calling thread, as in ensureIoTCredential, unless a callback has already set
        // the value.
        if (result.getValue() == null) {
            result.await();
        }
        return result.getValue();
    }



}
