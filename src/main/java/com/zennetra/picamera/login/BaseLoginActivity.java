/*
 * Drives third-party login for the activities that extend this class and then loads post-login
 * data. A Google result or a stored WeChat response goes through ThirdPartyLogin. A bound account
 * then runs a fixed chain: saveUserCookies stores the token, requestAccountDetail fetches the
 * user, saveDbUserInfo writes the local record and emits the openId, loginWithAuthCode signs in to
 * the Aliyun SDK, preloadHomeTabs loads devices, and requestBannerInfos hands the banner page to
 * onAppConfigReady. An unbound account goes to BindAccountActivity instead. The shared loadingView
 * is shown at the start of a login and hidden at each failure point.
 */
package com.zennetra.picamera.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.aliyun.alink.linksdk.cmp.core.util.RandomStringUtil;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.AgreeProtocolActivity;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.banner.AllBannerConfig;
import com.zennetra.picamera.banner.BannerConfigUtils;
import com.zennetra.picamera.banner.BannerPage;
import com.zennetra.picamera.banner.BannerResponse;
import com.zennetra.picamera.bean.UserInfo;
import com.zennetra.picamera.bean.response.AccountDetailResponse;
import com.zennetra.picamera.data.DeviceRecord2;
import com.zennetra.picamera.data.FileRecord;
import com.zennetra.picamera.discovery.AliSdkInit;
import com.zennetra.picamera.greendao.database.TbUserDao;
import com.zennetra.picamera.home.tabcamera.DeviceLoader;
import com.zennetra.picamera.login.model.ErrorMessages;
import com.zennetra.picamera.login.model.OpenIdTokenInfo;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;
import com.zennetra.picamera.skyhttp.auth.RefreshTokenInfo;
import com.zennetra.picamera.utils.AgreementStore;
import com.zennetra.picamera.utils.RegionUtils;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.ToastUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;

import retrofit2.Response;

/**
 * Subclasses supply onAppConfigReady and must call setContentView with a layout holding
 * R.id.view_loading, or the loading spinner calls do nothing.
 */
public abstract class BaseLoginActivity extends AgreeProtocolActivity {
    /**
     * Matched in onActivityResult2 to pick out the result of the intent launched by
     * startGoogleSignIn.
     */
    private static final int GOOGLE_SIGN_IN_REQUEST_CODE = 9001;
    /**
     * Stays null when initGoogleSignIn returns early, and startGoogleSignIn and revokeGoogleAccess
     * check for that before using it.
     */
    private GoogleSignInClient googleSignInClient;
    /**
     * Set only by a successful banner fetch and never cleared, so a value from an earlier fetch
     * stays if a later one fails.
     */
    private AllBannerConfig configData;

    /**
     * Set once, by the first setContentView whose layout contains R.id.view_loading.
     */
    protected LoadingView loadingView;

    /**
     * Last network step of the chain: the openId emitted by saveDbUserInfo is passed here as the
     * SDK auth code.
     */
    private void loginWithAuthCode(final String authCode) {
        AppLog.debug(tag, "authorize2Ali authCode: " + authCode);
        LoginBusiness.authCodeLogin(authCode, new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                // The loading view stays visible on success, because the chain continues into
                // device and banner loading.
                preloadHomeTabs();
            }

            @Override
            public void onLoginFailed(int code, final String message) {
                Log.w(tag, "authorize2Ali onLoginFailed code: " + code + ", failed: " + message);

                // The failure toast is dropped when this activity is not resumed.
                // The SDK callback thread is not assumed to be the UI thread, so the toast and
                // loading view change are posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isResumed()) ToastHelper2.showToast(message);
                        setLoadingVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Called on the main thread with the home page banners, or with null when the banner fetch
     * errors.
     */
    public abstract void onAppConfigReady(BannerPage bannerPage);

    /**
     * Prefers the home page from the fetched normal banner config. If nothing was fetched or it
     * has no normal config, it falls back to BannerConfigUtils.readHomePageBanners().
     */
    private BannerPage getAppConfig() {
        if (this.configData != null
                && this.configData.getNormalBannerConfig() != null) {
            return this.configData.getNormalBannerConfig().getHomePage();
        }

        return BannerConfigUtils.readHomePageBanners();
    }

    /**
     * The task is already complete here, so getResult either returns the account at once or
     * throws.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // Throws ApiException when sign-in failed or was cancelled, and the catch block below
            // handles it.
            final GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            new ThirdPartyLogin().loginWithGoogle(account, new ThirdPartyLogin.LoginCallback() {
                @Override
                public void onLoginResult(boolean hasBind, String userName, OpenIdTokenInfo tokenInfo) {
                    AppLog.error(tag, String.format("onComplete: hasBind:%b, openid:%s", hasBind, tokenInfo == null ? "tokenInfo is null" : tokenInfo.getOpenId2()));
                    //直接成功登陆,否则跳到绑定页面去绑定
                    if (hasBind) {
                        AppLog.error(tag, "onComplete: go login logic");
                        // A bound account records the agreement and starts the
                        // cookie-to-account-detail chain. The spinner is left visible for the
                        // later steps.
                        AgreementStore.onLoginSuccess();

                        saveUserCookies(tokenInfo);
                        ToastUtils.logOperation(getString(R.string.log_login));

                    } else {
                        setLoadingVisibility(View.INVISIBLE);

                        // The Google account id and ID token are passed so the bind screen can
                        // link the account.
                        BindAccountActivity.startWithToken(BaseLoginActivity.this, account.getId(), account.getIdToken());
                    }
                }

                @Override
                public void onFail(String s) {
                    ToastHelper2.showToast(s);

                    setLoadingVisibility(View.INVISIBLE);
                }

                @Override
                public void onStart() {
                    // ThirdPartyLogin calls this before it checks the binding, so the spinner
                    // covers that network check.
                    setLoadingVisibility(View.VISIBLE);
                }
            });

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(tag, "signInResult:failed code=" + e.getStatusCode() + ", status:" + e.getStatus());
            // The status code is appended directly after the localized failure text, with no
            // separator.
            ToastHelper2.showToast(getString(R.string.google_login_fail) + e.getStatusCode());
        }
    }

    /**
     * Runs from onCreate. When CommonUtils.isEnabled() is false, no client is built, which turns
     * off Google sign-in for this activity.
     */
    private void initGoogleSignIn() {
        if (!CommonUtils.isEnabled()) {
            AppLog.error(tag, "inland version not support google login");
            return;
        }

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.server_client_id))
                .build();

        // The options ask for the email and an ID token for the backend client id. The token is
        // what the bind screen receives.
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        // Revokes any earlier grant each time the activity is created, so the next sign-in asks
        // the user to choose an account again.
        revokeGoogleAccess();
    }

    /**
     * The flag argument is passed through to queryIntentActivities. The method returns true when
     * at least one activity can handle the intent.
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, 1).size() > 0;
    }

    protected void startGoogleSignIn() {
        if (googleSignInClient == null) {
            AppLog.info(tag, "this version not support google login");
            return;
        }

        Intent signInIntent = googleSignInClient.getSignInIntent();
        // Checked before launching so a device without the Google sign-in activity gets a toast
        // instead of an ActivityNotFoundException.
        if (isIntentResolvable(this, signInIntent)) {
            startActivityForResult(signInIntent, GOOGLE_SIGN_IN_REQUEST_CODE);
        } else {
            AppLog.info(tag, "intent not found:" + signInIntent);
            ToastHelper2.showToast(getString(R.string.setting_no_support_device));
        }
    }

    /**
     * Only sends the request. The WeChat reply arrives through WXEntryActivity and is handled in
     * onResume, after WeChat returns control to this activity.
     */
    protected void startWechatLogin() {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(App.getInstance(), "YOUR_WECHAT_APP_ID");
        wxapi.registerApp("YOUR_WECHAT_APP_ID");

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A random 6-character state value is sent with the request.
        req.state = com.aliyun.alink.linksdk.cmp.core.util.RandomStringUtil.getRandomString(6);
        wxapi.sendReq(req);
    }

    /**
     * Both success and failure continue to requestBannerInfos, so a device load failure does not
     * stop the login. onCacheLoaded does nothing.
     */
    private void preloadHomeTabs() {
        DeviceLoader.getInstance().loadDevices(new DeviceLoader.DeviceLoadCallback() {
            @Override
            public void onCacheLoaded() {

            }

            @Override
            public void onSuccess() {
                AppLog.error(tag, "onLoadedSuccess");

                requestBannerInfos();
            }

            @Override
            public void onFailure() {
                AppLog.warn(tag, "onLoadedFailure");

                requestBannerInfos();
            }
        });
    }

    /**
     * The call runs synchronously on the io thread and emits one Response. Each of the four checks
     * below ends the chain with a toast and a hidden spinner.
     */
    private void requestAccountDetail() {
        Observable.create(new ObservableOnSubscribe<Response<AccountDetailResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<AccountDetailResponse>> e) throws Exception {
                e.onNext(RetrofitClients.getMainApi().getConsumerUserDetail().execute());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<AccountDetailResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Added to the shared disposables so the request can be disposed together
                        // with the activity's other work.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Response<AccountDetailResponse> response) {
                        // For an HTTP 500, ErrorMessages maps code 500, with the fallback text
                        // being the retrieve_user_failed string followed by "500".
                        if (200 != response.code()) {
                            Log.w(tag, "requestAccountDetail requestAccountDetail failed. response: " + response);
                            ToastHelper2.showToast(ErrorMessages.getErrorMessage(response.code(), getString(R.string.retrieve_user_failed) + response.code()));
                            setLoadingVisibility(View.INVISIBLE);
                            return;
                        }

                        final AccountDetailResponse accountDetailResponse = response.body();
                        // A response can be HTTP 200 and still fail if its own code is not 200. A
                        // null body uses the plain message without a code.
                        if (accountDetailResponse == null || 200 != accountDetailResponse.getCode()) {
                            Log.w(tag, "requestAccountDetail requestAccountDetail failed. response: " + response);
                            ToastHelper2.showToast(accountDetailResponse == null ? getString(R.string.retrieve_user_info_failed)
                                    : ErrorMessages.getErrorMessage(accountDetailResponse.getCode(), getString(R.string.retrieve_user_info_failed) + accountDetailResponse.getCode()));
                            setLoadingVisibility(View.INVISIBLE);
                            return;
                        }

                        final UserInfo userInfo = accountDetailResponse.getData();
                        if (userInfo == null) {
                            Log.w(tag, "requestAccountDetail requestAccountDetail failed. userInfo: null. response: " + response);
                            ToastHelper2.showToast(getString(R.string.retrieve_user_info_failed));
                            setLoadingVisibility(View.INVISIBLE);
                            return;
                        }
                        if (TextUtils.isEmpty(userInfo.getId())) {
                            Log.w(tag, "requestAccountDetail requestAccountDetail failed. userInfo.getId(): null. response: " + response);
                            ToastHelper2.showToast(getString(R.string.user_id_is_empty));
                            setLoadingVisibility(View.INVISIBLE);
                            return;
                        }

                        // The user is written to the database before it is stored in App. The next
                        // login step starts from saveDbUserInfo's onNext.
                        saveDbUserInfo(userInfo);
                        App.getInstance().setUserInfo(userInfo);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.info(tag, "onError :" + e.getMessage());
                        e.printStackTrace();
                        ToastHelper2.showToast(getString(R.string.retrieve_user_info_error));
                        setLoadingVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Device loading and banner fetching run one after the other, not in parallel, because this is
     * called only from preloadHomeTabs.
     */
    private void requestBannerInfos() {
        AppLog.debug(tag, "requestBannerInfos");

        BannerConfigUtils.fetchAllBannerConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BannerResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BannerResponse bannerResponse) {
                        if (bannerResponse != null && 200 == bannerResponse.getCode()) {
                            // A null response or a code other than 200 leaves configData
                            // unchanged, and getAppConfig then falls back to the local banners.
                            BaseLoginActivity.this.configData = bannerResponse.getData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                        // On error, onComplete is not called, so subclasses get null here rather
                        // than the fallback page.
                        onAppConfigReady(null);
                    }

                    @Override
                    public void onComplete() {
                        // Runs after onNext, so getAppConfig sees any data just stored.
                        onAppConfigReady(getAppConfig());
                    }
                });
    }

    /**
     * The Google client must exist before any call to startGoogleSignIn. If it does not, that call
     * only logs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initGoogleSignIn();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // WeChat login is handled only when CommonUtils.isEnabled() is false, while Google
        // sign-in is set up only when it is true, so the two paths never run in the same build.
        if (CommonUtils.isEnabled()) return;

        // The WeChat response is read through static methods on WXEntryActivity. It is checked on
        // each resume, which is when control comes back from WeChat.
        if (WXEntryActivity.hasResp()) {
            AppLog.error(tag, "onResume: has wechat authorize info,do checking banding.");
            new ThirdPartyLogin().loginWithWechat(WXEntryActivity.getResp(), new ThirdPartyLogin.LoginCallback() {
                @Override
                public void onLoginResult(boolean hasBind, String userName, OpenIdTokenInfo tokenInfo) {
                    AppLog.error(tag, String.format("onComplete: hasBind:%b, openid:%s", hasBind, tokenInfo == null ? "tokenInfo is null" : tokenInfo.getOpenId2()));
                    //直接成功登陆,否则跳到绑定页面去绑定
                    if (hasBind) {
                        AppLog.error(tag, "onComplete: go login logic");
                        AgreementStore.onLoginSuccess();

                        saveUserCookies(tokenInfo);
                        ToastUtils.logOperation(getString(R.string.log_login));
                    } else {
                        setLoadingVisibility(View.INVISIBLE);

                        // The bind screen gets the user name and the openId from tokenInfo.
                        BindAccountActivity.startWithAuthCode(BaseLoginActivity.this, userName, tokenInfo.getOpenId2());
                    }
                }

                @Override
                public void onFail(String s) {
                    ToastHelper2.showToast(s);
                    setLoadingVisibility(View.INVISIBLE);
                }

                @Override
                public void onStart() {
                    setLoadingVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Completion is only logged. Neither success nor failure of the revoke changes any state here.
     */
    private void revokeGoogleAccess() {
        if (googleSignInClient == null) {
            AppLog.info(tag, "this version not support google login");
            return;
        }
        googleSignInClient.revokeAccess()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        AppLog.error(tag, "revokeAccess onComplete");
                    }
                });
    }

    /**
     * Finds the loading view right after the layout is inflated. Before that, findViewById would
     * return null.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        if (loadingView == null) {
            loadingView = (LoadingView) findViewById(R.id.view_loading);
        }
    }

    /**
     * Runs on the io thread: it sets the country and region from the phone code, then updates the
     * stored user or inserts one. Any exception goes to onError, which toasts its message.
     */
    private void saveDbUserInfo(final UserInfo userInfo) {
        AppLog.debug(tag, "saveDbUserInfo: " + userInfo);
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // The SDK country and the app region are set from the phone code before the record
                // is written and before loginWithAuthCode runs.
                AliSdkInit.initCountry(userInfo.getPhoneCode());

                RegionUtils.syncRegion(userInfo.getPhoneCode());

                AbstractDao dao = App.getInstance().getDaoSession().getTbUserDao();
                // The lookup uses the user id. A non-empty result updates the first match, and an
                // empty result inserts a new record.
                List records = dao.queryBuilder().where(TbUserDao.Properties.Id.eq(userInfo.getId())).list();
                if (null != records && !records.isEmpty()) {
                    // The update branch copies the nickname as it is and leaves the owner name
                    // unchanged. Only a new record gets the nickname fallback and the owner id.
                    DeviceRecord2 dr = (DeviceRecord2) records.get(0);
                    dr.setSerialNo(userInfo.getOpenId());
                    dr.setFirmware(userInfo.getNickName());
                    dr.setMac(userInfo.getMobile());
                    dr.setVersion(userInfo.getAvatar());
                    dr.setIp(userInfo.getUserEmail());
                    dr.setModel(userInfo.getPhoneCode());
                    dr.setUpdatedAt(userInfo.getCreateTime());
                    dao.update(dr);
                } else {
                    DeviceRecord2 dr = new DeviceRecord2();
                    dr.setOwnerName(userInfo.getId());
                    dr.setSerialNo(userInfo.getOpenId());
                    // An empty nickname becomes "user" plus the mobile, so mobile "5550100" gives
                    // "user5550100". A null mobile gives "usernull".
                    dr.setFirmware(TextUtils.isEmpty(userInfo.getNickName()) ? ("user" + userInfo.getMobile()) : userInfo.getNickName());
                    dr.setMac(userInfo.getMobile());
                    dr.setVersion(userInfo.getAvatar());
                    dr.setIp(userInfo.getUserEmail());
                    dr.setModel(userInfo.getPhoneCode());
                    dr.setUpdatedAt(userInfo.getCreateTime());
                    dao.insert(dr);
                }

                // The openId is emitted as the value that onNext passes to loginWithAuthCode.
                e.onNext(userInfo.getOpenId());
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(String authcode) {
                        // The next step starts on the main thread, and loginWithAuthCode's own
                        // callbacks post back to it.
                        loginWithAuthCode(authcode);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastHelper2.showToast(e.getMessage());
                        setLoadingVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Public entry to the post-login chain for a bound account. The token is saved on the io
     * thread and then requestAccountDetail runs on the main thread.
     */
    public void saveUserCookies(final RefreshTokenInfo refreshTokenInfo) {
        AppLog.error(tag, "saveUserCookies");
        Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // The token is wrapped in a FileRecord and stored by LoginBusiness2, which the
                // account detail request depends on.
                FileRecord record = new FileRecord(refreshTokenInfo);
                LoginBusiness2.getInstance().saveRefreshToken(record);
                e.onNext(true);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean performSave) {
                        // Runs only after the save succeeded, and always emits true. A save
                        // failure goes to onError and stops the chain.
                        requestAccountDetail();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastHelper2.showToast(e.getMessage());
                        setLoadingVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Only the Google sign-in request code is handled here. Other codes are left to the superclass
     * call above.
     */
    @Override
    public void onActivityResult2(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult2(activity, requestCode, resultCode, data);

        AppLog.error(tag, "onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == GOOGLE_SIGN_IN_REQUEST_CODE) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // A null data intent still reaches handleGoogleSignInResult, which shows the failure
            // toast through the ApiException branch.
            handleGoogleSignInResult(task);
        }
    }

    /**
     * Does nothing when the layout has no loading view, so every failure path can call it without
     * a null check.
     */
    private void setLoadingVisibility(int visibility) {
        if (this.loadingView != null) this.loadingView.setVisibility(visibility);
    }
}
