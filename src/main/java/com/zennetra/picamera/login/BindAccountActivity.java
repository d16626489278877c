/*
 * Binds a third-party sign-in to a phone number or email account that the user confirms with a
 * captcha, then signs the user in and opens the home screen. One of two static starters opens the
 * page, storing an open id and either an auth code or a token in the intent. The send-code button
 * requests a captcha, and the confirm button posts the bind request. Each step starts the next
 * from its result handler: bind response, saved refresh token, account detail, local user row, the
 * auth-code login, device loading, banner config, and finally the home screen.
 */
package com.zennetra.picamera.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sky.clientcommon.AppLog;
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
import com.zennetra.picamera.greendao.database.DaoSession;
import com.zennetra.picamera.greendao.database.TbUserDao;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.tabcamera.DeviceLoader;
import com.zennetra.picamera.login.model.ErrorMessages;
import com.zennetra.picamera.login.model.ExpireTimeResponse;
import com.zennetra.picamera.login.model.LoginRequest;
import com.zennetra.picamera.login.model.TokenResponse;
import com.zennetra.picamera.login.view.LoginMessageCodeInputView;
import com.zennetra.picamera.login.view.LoginPhoneInputView2;
import com.zennetra.picamera.login.view.PasswordTextWatcher;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.api.UserApi;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;
import com.zennetra.picamera.skyhttp.auth.RefreshTokenInfo;
import com.zennetra.picamera.utils.AgreementStore;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.CountryPreferences;
import com.zennetra.picamera.utils.ToastUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.LoginLimitView;
import com.zennetra.picamera.view.RegionView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.UnknownHostException;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;

import retrofit2.Response;

/**
 * The page implements the click and editor-action listeners itself so the confirm button and the
 * keyboard actions of both inputs share one entry point, requestBindAccount; the subscriptions it
 * registers go into the inherited disposables container.
 */
public class BindAccountActivity extends BaseActivity implements View.OnClickListener,TextView.OnEditorActionListener{
    private static final String TAG=BindAccountActivity.class.getSimpleName();
    /**
     * Intent extra keys written by the two static starters and read back by onPrepare and the two
     * bind-body builders; a key that is not set reads back as null in the request body.
     */
    private static final String EXTRA_CODE="code";
    private static final String EXTRA_OPEN_ID="open_id";
    private static final String EXTRA_THIRD_PART_TYPE ="third_part_type";
    private static final String EXTRA_TOKEN="token";
    /**
     * Values stored under EXTRA_THIRD_PART_TYPE; buildBindObservable uses them to pick the
     * endpoint and the body layout for the bind request.
     */
    public static final int TYPE_AUTH_CODE=1;
    public static final int TYPE_TOKEN=2;
    private RegionView regionView=null;
    private LoginMessageCodeInputView messageCodeInput=null;
    private LoginPhoneInputView2 phoneInput=null;
    private LoadingView loadingView;
    private TextView confirmView=null;
    /**
     * A horizontal shake set up in initViews2; it moves 15 pixels along x and back through three
     * cycles in 500 ms.
     */
    private Animation shakeAnimation;
    private LoginLimitView loginLimitView;
    /**
     * Created on the main looper in onCreate, so posted Runnables touch views on the UI thread;
     * onStop drops anything still queued.
     */
    private Handler mainHandler=null;
    /**
     * Written from the banner fetch's io-thread callback and read by getHomePage; while it is
     * null, or holds no normal config, the locally stored home page banners are used instead.
     */
    private AllBannerConfig bannerConfig;
    private DaoSession daoSession;
    /**
     * Defaults to the auth-code flow, both here and when the intent has no type extra.
     */
    private int thirdPartType = TYPE_AUTH_CODE;

    /**
     * Checks the account, then starts a 60 000 ms countdown on the send button before the captcha
     * request goes out; requestPhoneCode stops that countdown again on any response other than
     * 200.
     */
    private View.OnClickListener sendCodeClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String phoneNo=phoneInput.getPhoneNo();
            if(TextUtils.isEmpty(phoneNo)){
                ToastHelper2.showToast(getString(R.string.please_input_phone_number));
                return;
            }
            // The same check as in requestBindAccount, so an account that cannot be bound also
            // never gets a captcha.
            if(!CommonUtils.isValidAccount(phoneNo)){
                ToastHelper2.showToast(getString(R.string.phone_number_incorrect));
                return;
            }

            // start send message code and count down
            messageCodeInput.startCountDown(60000L);

            // request phone verification code
            requestPhoneCode(phoneNo);
        }
    };

    /**
     * Opens the page for the auth-code flow; buildAuthCodeBindObservable later sends authCode as
     * "code" and openId as "wechatOpenid".
     */
    public static void startWithAuthCode(Context context, String authCode,String openId){
        Intent intent=new Intent(context,BindAccountActivity.class);
        // NEW_TASK lets a non-activity context start the page, and CLEAR_TOP finishes any
        // activities above an existing instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_CODE,authCode);
        intent.putExtra(EXTRA_OPEN_ID,openId);
        intent.putExtra(EXTRA_THIRD_PART_TYPE,TYPE_AUTH_CODE);
        context.startActivity(intent);
    }
    /**
     * Opens the page for the token flow; buildTokenBindObservable later sends openId as
     * "googleOpenid" and token as "identityToken".
     */
    public static void startWithToken(Context context,String openId,String token){
        Intent intent=new Intent(context,BindAccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_OPEN_ID,openId);
        intent.putExtra(EXTRA_THIRD_PART_TYPE,TYPE_TOKEN);
        intent.putExtra(EXTRA_TOKEN,token);
        context.startActivity(intent);
    }
    /**
     * Called at the end of onCreate, after the layout and DAO session are set, so thirdPartType is
     * ready before any bind request can be built.
     */
    @Override
    protected void onPrepare() {
        super.onPrepare();
        thirdPartType = getIntent().getIntExtra(EXTRA_THIRD_PART_TYPE, TYPE_AUTH_CODE);
        AppLog.error(TAG,"thirdPartType:"+thirdPartType);
    }

    /**
     * Looks up the views and wires the watchers that gate both buttons. Both start disabled, and
     * the phone field is then prefilled from the last login number, which passes through the phone
     * watcher.
     */
    @Override
    protected void initViews2() {
        regionView = (RegionView) findViewById(R.id.view_region);
        regionView.setaClass(this.getClass());
        messageCodeInput=(LoginMessageCodeInputView)findViewById(R.id.view_message_code_input);
        messageCodeInput.setOnEditorActionListener(this);
        phoneInput=(LoginPhoneInputView2)findViewById(R.id.view_phone_no_input);
        phoneInput.setOnEditorActionListener(this);
        loadingView=(LoadingView)findViewById(R.id.view_loading);
        confirmView=(TextView)findViewById(R.id.view_confirm);
        loginLimitView=(LoginLimitView)findViewById(R.id.view_login_limit);
        // Shake built from a translate animation, set to three cycles by the cycle interpolator.
        shakeAnimation = new TranslateAnimation(0, 15, 0, 0);
        shakeAnimation.setInterpolator(new CycleInterpolator(3.0F));
        shakeAnimation.setDuration(500);

        confirmView.setEnabled(false);
        confirmView.setOnClickListener(this);
        messageCodeInput.setSendCaptchaViewEnable(false);
        messageCodeInput.setSendMessageCodeClickListener(sendCodeClickListener);
        // On each phone edit the send button follows whether the phone field is empty, but only
        // while no countdown is running, so typing cannot re-enable it mid-countdown. Confirm
        // needs both fields filled: a phone entered with an empty code leaves it disabled.
        phoneInput.addInputTextWatcher(new PasswordTextWatcher(){
            @Override
            public void afterTextChanged(Editable editable) {
                boolean enable=!TextUtils.isEmpty(editable);
                if(!messageCodeInput.isCounting()){
                    messageCodeInput.setSendCaptchaViewEnable(enable);
                }
                if(enable&&!TextUtils.isEmpty(messageCodeInput.getMessageCode())){
                    confirmView.setEnabled(true);
                }else{
                    confirmView.setEnabled(false);
                }
            }
        });
        // Mirrors the phone watcher from the code side: confirm is enabled only when the code and
        // the phone number are both non-empty.
        messageCodeInput.addInputTextWatcher(new PasswordTextWatcher(){
            @Override
            public void afterTextChanged(Editable editable) {
                boolean enable=!TextUtils.isEmpty(editable)&&!TextUtils.isEmpty(phoneInput.getPhoneNo());
                confirmView.setEnabled(enable);
            }
        });
        // A stored login number is prefilled; when none is stored the field keeps its initial
        // content.
        String phone = AppPreferences.getLoginPhoneNumber(this);
        if(!TextUtils.isEmpty(phone)){
            phoneInput.setPhoneNo(phone);
        }
        // The region picker stays in its layout visibility unless CommonUtils.isEnabled() returns
        // true.
        if (CommonUtils.isEnabled()) {
            regionView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Token-invalid callbacks only log here, because no session exists yet on this page and the
     * user is still signing in.
     */
    @Override
    public void onAliTokenInvalid() {
        AppLog.warn(TAG,"onAliIoTTokenInvalid: invalid in login page, ignore.");
    }

    @Override
    public void onSkyRefreshTokenInvalid() {
        AppLog.warn(TAG,"onSkyRefreshTokenInvalid: invalid in login page, ignore.");
    }

    /**
     * Only the confirm button is handled; it sends the current field values to requestBindAccount,
     * which does its own validation.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.view_confirm:{
                requestBindAccount(phoneInput.getPhoneNo(),messageCodeInput.getMessageCode());
            }
            break;
            default:break;
        }
    }

    /**
     * The handler and DAO session must exist before any request can finish, because the result
     * handlers post to mainHandler and saveDbUserInfo reads daoSession.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        mainHandler=new Handler(Looper.getMainLooper());
        daoSession = App.getInstance().getDaoSession();
        onPrepare();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The GO action submits the form like the confirm button, and NEXT moves focus from the phone
     * field to the code field. Returning false leaves the event unconsumed, so the system's
     * default handling for the action still runs.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        AppLog.debug(TAG,"onEditorAction: "+actionId);
        if(actionId== EditorInfo.IME_ACTION_GO) {
            requestBindAccount(phoneInput.getPhoneNo(), messageCodeInput.getMessageCode());
        }
        else if(actionId== EditorInfo.IME_ACTION_NEXT){
            messageCodeInput.requestFocus();
        }
        return false;
    }


    /**
     * Refreshes the region label on each resume, so a country picked on another screen is shown on
     * return; with no region info the label is set to an empty string.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String region = "";
        if (App.getInstance().getRegionInfo() != null) {
            region = App.getInstance().getRegionInfo().getCountryName();
        }
        regionView.setRegion(region);
    }


    /**
     * Clearing the disposables cancels every registered subscription: the captcha, bind, account
     * detail and database steps. The banner fetch and refresh-token save never register theirs, so
     * they keep running.
     */
    @Override
    protected void onStop() {
        super.onStop();
        disposables.clear();
        // A null token removes every pending Runnable, including failure toasts posted by the
        // login SDK and the token-save callbacks.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Receives the open id that saveDbUserInfo emits and logs in with it through the IoT SDK. On
     * success the chain goes on to device loading, and on failure the loading overlay is hidden.
     */
    private void loginWithAuthCode(String authCode) {
        AppLog.debug(TAG, "authorize2Ali");
        LoginBusiness.authCodeLogin(authCode, new ILoginCallback() {

            @Override
            public void onLoginFailed(int code, final String message) {
                Log.w(TAG, "authorize2Ali onLoginFailed code: " + code + ", failed: " + message);
                // The failure toast is dropped when the page is not resumed. UI work is
                // posted to the main handler so it runs on the main thread whatever thread the
                // callback uses.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isResumed()) ToastHelper2.showToast(message);
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                });
            }

            @Override
            public void onLoginSuccess() {
                // Device loading, then the banner fetch, then opening home all follow from here;
                // this callback does not itself hide the loading overlay.
                loadDevicesThenContinue();
            }
        });
    }

    /**
     * Prefers the home page from the fetched config and falls back to the locally read banners;
     * the result may still be null if neither source has a page.
     */
    private BannerPage getHomePage() {
        BannerPage page = null;
        if (bannerConfig != null && bannerConfig.getNormalBannerConfig() != null) {
            page = bannerConfig.getNormalBannerConfig().getHomePage();
        } else {
            page = BannerConfigUtils.readHomePageBanners();
        }
        return page;
    }
    /**
     * Both the success and the failure of device loading go on to the banner fetch, so a device
     * load error never blocks reaching the home screen; the cache-loaded callback is ignored.
     */
    private void loadDevicesThenContinue() {
        DeviceLoader.getInstance().loadDevices(new DeviceLoader.DeviceLoadCallback() {
            @Override
            public void onCacheLoaded() {

            }

            @Override
            public void onSuccess() {

                AppLog.error(TAG,"onLoadedSuccess");
                requestBannerInfos();
            }

            @Override
            public void onFailure() {
                AppLog.warn(TAG,"onLoadedFailure");
                requestBannerInfos();
            }
        });
    }



    /**
     * Fetches the signed-in user's details with a blocking Retrofit call on an io thread and
     * handles the result on the main thread. Any failed check shows a toast, hides the overlay and
     * ends the chain there; a valid user goes to saveDbUserInfo.
     */
    private void requestAccountDetail() {
        Observable.create(new ObservableOnSubscribe<Response<AccountDetailResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<AccountDetailResponse>> emitter) throws Exception {
                // execute() blocks, which is why this runs under subscribeOn(io); an exception
                // thrown here reaches onError below through Observable.create.
                Response<AccountDetailResponse> response = RetrofitClients.getMainApi().getConsumerUserDetail().execute();
                emitter.onNext(response);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<AccountDetailResponse>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(Response<AccountDetailResponse> httpResponse) {
                        // The HTTP status is checked before the body; a non-200 status, such as
                        // 401, toasts a fallback message ending in that code.
                        if (200 != httpResponse.code()) {
                            Log.w(TAG, "requestAccountDetail requestAccountDetail failed." + " response: " + httpResponse);
                            ToastHelper2.showToast(ErrorMessages.getErrorMessage(httpResponse.code(), getString(R.string.retrieve_user_failed) + httpResponse.code()));
                            loadingView.setVisibility(View.INVISIBLE);
                            return;
                        }
                        AccountDetailResponse accountDetailResp = httpResponse.body();
                        if (accountDetailResp == null || 200 != accountDetailResp.getCode()) {
                            Log.w(TAG, "requestAccountDetail requestAccountDetail failed." + " response: " + httpResponse);
                            // Picks the code to show: a null body falls back to the HTTP status,
                            // which is 200 at this point, and otherwise the body's own code, e.g.
                            // 500, is used.
                            int errorCode = accountDetailResp == null ? httpResponse.code() : accountDetailResp.getCode();
                            ToastHelper2.showToast(ErrorMessages.getErrorMessage(errorCode, getString(R.string.retrieve_user_info_failed) + errorCode));
                            loadingView.setVisibility(View.INVISIBLE);
                            return;
                        }
                        UserInfo userInfo = accountDetailResp.getData();
                        if (userInfo == null) {
                            Log.w(TAG, "requestAccountDetail requestAccountDetail failed. userInfo: null."  + " response: " + httpResponse);
                            ToastHelper2.showToast(getString(R.string.retrieve_user_info_failed));
                            loadingView.setVisibility(View.INVISIBLE);
                            return;
                        }
                        // check user id
                        if (TextUtils.isEmpty(userInfo.getId())) {
                            Log.w(TAG, "requestAccountDetail requestAccountDetail failed. userInfo.getId(): null. response: " + httpResponse);
                            ToastHelper2.showToast(getString(R.string.user_id_is_empty));
                            loadingView.setVisibility(View.INVISIBLE);
                            return;
                        }

                        //register to db
                        saveDbUserInfo(userInfo);

                        // Runs as soon as the database write has been scheduled, so the in-memory
                        // user is set before saveDbUserInfo has finished and before the SDK login
                        // starts.
                        App.getInstance().setUserInfo(userInfo);
                    }

                    // Network or parse failures end the chain here: toast and overlay hidden, with
                    // no retry.
                    @Override
                    public void onError(Throwable e) {
                        AppLog.info(TAG, "onError :" +e.getMessage());
                        e.printStackTrace();
                        ToastHelper2.showToast(getString(R.string.retrieve_user_info_error));
                        loadingView.setVisibility(View.INVISIBLE);
                        return;
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    private void requestBannerInfos() {
        AppLog.debug(TAG,"requestBannerInfos");
        // Both subscribe and observe run on io, so the callbacks below, including the activity
        // start and finish, run off the main thread.
        BannerConfigUtils.fetchAllBannerConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<BannerResponse>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(BannerResponse bannerResponse) {
                        // Only a response with code 200 replaces bannerConfig; any other code
                        // leaves it as it was, and getHomePage falls back to the local banners.
                        if (bannerResponse != null && 200 == bannerResponse.getCode()) {
                            bannerConfig = bannerResponse.getData();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        // On a fetch error home is still opened, through the plain starter with
                        // true instead of a banner page.
                        HomeActivity.startHome(BindAccountActivity.this, true);
                        finish();
                    }

                    @Override
                    public void onComplete() {
                        // onComplete runs after onNext, so a config stored there is already
                        // visible to getHomePage.
                        BannerPage homePage = getHomePage();
                        HomeActivity.startHomeWithBannerForeground(BindAccountActivity.this, false, homePage);
                        finish();
                    }
                });
    }

    /**
     * Validates the inputs, shows the loading overlay and posts the bind request built for
     * thirdPartType. The overlay stays up on success because the chain continues into
     * saveUserCookies, and only the failure paths here hide it.
     */
    private void requestBindAccount( final String phoneNo, final String messageCode) {
        if (TextUtils.isEmpty(phoneNo)) {
            ToastHelper2.showToast(getString(R.string.please_input_phone_number));
            return;
        }
        if (!CommonUtils.isValidAccount(phoneNo)) {
            ToastHelper2.showToast(getString(R.string.phone_number_incorrect));
            return;
        }
        if (TextUtils.isEmpty(messageCode)) {
            ToastHelper2.showToast(getString(R.string.invalid_message_code, messageCode));
            return;
        }
        // Focus is cleared from both inputs before the overlay is shown.
        phoneInput.clearFocus();
        messageCodeInput.clearFocus();
        loadingView.setVisibility(View.VISIBLE);
        AppLog.debug(TAG,"requestBindAccount subscribe. phoneNo: " + phoneNo);
        buildBindObservable(phoneNo,messageCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TokenResponse>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(TokenResponse httpResponse) {
                        AppLog.error(TAG,"login response");
                        // A response that arrives while the page is not resumed is dropped, and
                        // the chain stops; the overlay state is left as it is.
                        if (!isResumed()) {
                            return;
                        }
                        // Only 200 (success) and 11144 (login limited) get past this check; any
                        // other code, e.g. 400, is toasted with a fallback text ending in the
                        // code.
                        if (200 != httpResponse.getCode() && 11144 != httpResponse.getCode()) {
                            Log.w(TAG, "requestBindAccount failed." + " http response status: " + httpResponse);
                            ToastHelper2.showToast(ErrorMessages.getErrorMessage(httpResponse.getCode(), getString(R.string.loading_response_failed) + httpResponse.getCode()));
                            loadingView.setVisibility(View.INVISIBLE);
                            return;
                        }

                        // check response code
                        RefreshTokenInfo tokenInfo=httpResponse.getData();
                        // For code 11144 the data's expire time is read as seconds: "90" gives a
                        // 90 000 ms lockout on loginLimitView. A null body, or text that is not a
                        // number, keeps the default of 60, i.e. 60 000 ms.
                        if (11144 == httpResponse.getCode()) {
                            int limitedSeconds = 60;
                            if (tokenInfo != null) {
                                try {
                                    limitedSeconds = Integer.valueOf(tokenInfo.getExpireTime());
                                } catch (NumberFormatException ne) {
                                    ne.printStackTrace();
                                }
                            }
                            loadingView.setVisibility(View.INVISIBLE);
                            loginLimitView.startCountDown(limitedSeconds * 1000);
                            return;
                        }
                        if(200!=httpResponse.getCode()){
                            Log.w(TAG, "requestBindAccount failed. http response. tokenResp code: " + httpResponse);
                            ToastHelper2.showToast(ErrorMessages.getErrorMessage(httpResponse.getCode(), TextUtils.isEmpty(httpResponse.getMsg()) ? getString(R.string.loading_failed) : httpResponse.getMsg()));
                            loadingView.setVisibility(View.INVISIBLE);
                            return;
                        }
                        // A 200 response with no token data cannot continue, because
                        // saveUserCookies needs the refresh token.
                        if(tokenInfo==null){
                            Log.w(TAG, "requestBindAccount failed. tokenInfo: null");
                            ToastHelper2.showToast(getString(R.string.login_request_token_failed));
                            loadingView.setVisibility(View.INVISIBLE);
                            return;
                        }
                        // Records the login with the agreement store, then persists the refresh
                        // token, which in turn triggers the account detail request.
                        AgreementStore.onLoginSuccess();
                        saveUserCookies(tokenInfo);
                        ToastUtils.logOperation(getString(R.string.log_login));

                    }

                    // Transport errors show the raw exception message.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastHelper2.showToast(e.getMessage());
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Chooses the bind request body and endpoint from thirdPartType, which is set in onPrepare;
     * any value other than the two type constants returns null.
     */
    private Observable<TokenResponse> buildBindObservable(final String phoneNo,final String messageCode) {
        AppLog.error(TAG,"getBindObservable:"+thirdPartType);
        if(thirdPartType==TYPE_AUTH_CODE){
            return buildAuthCodeBindObservable(phoneNo,messageCode);

        }else if(thirdPartType==TYPE_TOKEN){
            return buildTokenBindObservable(phoneNo,messageCode);
        }
        return null;
    }

    /**
     * Token flow body: an optional phoneCode, then email or phone depending on whether the account
     * has an "@", the captcha, and the open id and identity token from the intent, sent to
     * googleLogin.
     */
    private Observable<TokenResponse> buildTokenBindObservable(String account, String code) {
        UserApi userApi = RetrofitClients.getDnsApi();
        JsonObject jsonObject = new JsonObject();
        String phoneCode = getPhoneCode();
        if(!TextUtils.isEmpty(phoneCode)) {
            jsonObject.addProperty("phoneCode", phoneCode);
        }
        if (account.contains("@")) {
            jsonObject.addProperty("email", account);
        } else {
            jsonObject.addProperty("phone", account);
        }
        jsonObject.addProperty("captcha", code);
        jsonObject.addProperty("googleOpenid", getIntent().getStringExtra(EXTRA_OPEN_ID));
        jsonObject.addProperty("identityToken",getIntent().getStringExtra(EXTRA_TOKEN));
        jsonObject.addProperty("devTenantId","YOUR_DEV_TENANT_ID");

        return userApi.googleLogin(RequestBodyUtils.jsonObjectBody(jsonObject));
    }
    /**
     * Auth-code flow body: LoginRequest is serialized to JSON and parsed back into a JsonObject,
     * so the extra fields (app key, the intent's code, the open id, the tenant id) can be added
     * before the body goes to weChatLogin.
     */
    private Observable<TokenResponse> buildAuthCodeBindObservable(String account, String code) {
        UserApi userApi = RetrofitClients.getDnsApi();
        String phoneCode = getPhoneCode();
        LoginRequest login = new LoginRequest(phoneCode,account, code);
        String tenantId="YOUR_DEV_TENANT_ID";
        login.addTenantId(tenantId);
        // serializeNulls keeps null LoginRequest fields in the body as JSON nulls instead of
        // dropping them.
        Gson gson = new GsonBuilder().serializeNulls().create();
        String jsonStr = gson.toJson(login, LoginRequest.class);

        JsonObject jsonObject = new JsonParser().parse(jsonStr).getAsJsonObject();
        jsonObject.addProperty("appKey", "YOUR_APP_KEY");
        jsonObject.addProperty("code", getIntent().getStringExtra(EXTRA_CODE));
        jsonObject.addProperty("wechatOpenid",getIntent().getStringExtra(EXTRA_OPEN_ID));
        jsonObject.addProperty("devTenantId",tenantId);
        return userApi.weChatLogin(RequestBodyUtils.jsonObjectBody(jsonObject));
    }
    /**
     * Sends a captcha to an email address or a phone number, chosen by whether the account has an
     * "@"; the two bodies differ only in the address field and the endpoint. The caller has
     * already started the countdown, and the handlers below stop it on every result except 200.
     */
    private void requestPhoneCode(String phoneNo) {
        AppLog.debug(TAG,"phoneNo: " + phoneNo);
        Observable<ExpireTimeResponse> observable = null;
        if(phoneNo.contains("@")) {
            UserApi userApi = RetrofitClients.getDnsApi();
            JsonObject jsonObject = new JsonObject();
            String phoneCode = getPhoneCode();
            if(!TextUtils.isEmpty(phoneCode)) {
                jsonObject.addProperty("phoneCode", phoneCode);
            }
            jsonObject.addProperty("email", phoneNo);
            jsonObject.addProperty("devTenantId","YOUR_DEV_TENANT_ID");
            observable =  userApi.sendEmailCaptcha(RequestBodyUtils.jsonObjectBody(jsonObject));
        } else {
            UserApi userApi = RetrofitClients.getDnsApi();
            JsonObject jsonObject = new JsonObject();
            String phoneCode = getPhoneCode();
            if(!TextUtils.isEmpty(phoneCode)) {
                jsonObject.addProperty("phoneCode", phoneCode);
            }
            jsonObject.addProperty("phone", phoneNo);
            jsonObject.addProperty("devTenantId","YOUR_DEV_TENANT_ID");
            observable =  userApi.sendCaptcha(RequestBodyUtils.jsonObjectBody(jsonObject));
        }
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ExpireTimeResponse>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(ExpireTimeResponse expireTimeResponse) {
                        // Code 11204 means the service is busy; the countdown is stopped so the
                        // user can request again at once.
                        if (11204 == expireTimeResponse.getCode()) {
                            ToastHelper2.showToast(ErrorMessages.getErrorMessage(expireTimeResponse.getCode(), getString(R.string.failure_business_busy)));
                            messageCodeInput.stopCountDown();
                        } else if (11144 == expireTimeResponse.getCode()) {
                            // Same lockout rule as the bind response: an expire time of "30" gives
                            // 30 000 ms on loginLimitView, and a missing or non-numeric value
                            // gives 60 000 ms. The send countdown is stopped first, so the two
                            // timers do not run at the same time.
                            int limitedSeconds = 60;
                            if (expireTimeResponse.getData() != null) {
                                try {
                                    limitedSeconds = Integer.valueOf(expireTimeResponse.getData().getExpireTime());
                                } catch (NumberFormatException ne) {
                                    ne.printStackTrace();
                                }
                            }
                            loadingView.setVisibility(View.INVISIBLE);
                            messageCodeInput.stopCountDown();
                            loginLimitView.startCountDown(limitedSeconds * 1000);
                        } else if (200 == expireTimeResponse.getCode()) {
                            // code sent, the count down keeps running
                        } else {
                            // Other codes show the server's message, or a generic send failure
                            // text when the message is empty.
                            ToastHelper2.showToast(ErrorMessages.getErrorMessage(expireTimeResponse.getCode(),TextUtils.isEmpty(expireTimeResponse.getMsg()) ? getString(R.string.failure_send_message_code) : expireTimeResponse.getMsg()));
                            messageCodeInput.stopCountDown();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.info(TAG, "onError :" +e.getMessage());
                        e.printStackTrace();
                        // An UnknownHostException, which is raised when DNS lookup fails, gets the
                        // no-internet text; every other error gets the generic send failure text.
                        ToastHelper2.showToast(e instanceof UnknownHostException ? getString(R.string.internet_disconnect) : getString(R.string.failure_send_message_code));
                        messageCodeInput.stopCountDown();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * On an io thread this applies the user's country to the SDK and preferences, then creates or
     * updates the local user row keyed by the user id. It emits the open id, which the main-thread
     * observer hands to loginWithAuthCode.
     */
    private void saveDbUserInfo(UserInfo userInfo) {
        AppLog.debug(TAG, "saveDbUserInfo: " + userInfo);
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // The country is set from the user's phone code before the SDK login, which runs
                // only after this emitter's onNext.
                AliSdkInit.initCountry(userInfo.getPhoneCode());
                CountryPreferences.saveCountry(userInfo.getPhoneCode());
                final AbstractDao userDao = daoSession.getTbUserDao();
                // Rows are matched on the Id property equal to userInfo.getId(); only the first
                // match is updated.
                List devices = userDao.queryBuilder().where(TbUserDao.Properties.Id.eq(userInfo.getId())).list();
                if (devices != null && !devices.isEmpty()) {
                    DeviceRecord2 device = (DeviceRecord2) devices.get(0);
                    // Update mapping: serialNo = open id, firmware = nickname, mac = mobile,
                    // version = avatar, ip = email, model = phone code, updatedAt = create time.
                    // ownerName is written only on insert.
                    device.setSerialNo(userInfo.getOpenId());
                    device.setFirmware(userInfo.getNickName());
                    device.setMac(userInfo.getMobile());
                    device.setVersion(userInfo.getAvatar());
                    device.setIp(userInfo.getUserEmail());
                    device.setModel(userInfo.getPhoneCode());
                    device.setUpdatedAt(userInfo.getCreateTime());
                    userDao.update(device);
                } else {
                    // The new row is keyed by the user id through ownerName, and the other fields
                    // use the same mapping as the update branch.
                    DeviceRecord2 device = new DeviceRecord2();
                    device.setOwnerName(userInfo.getId());
                    device.setSerialNo(userInfo.getOpenId());
                    // default name when none is set
                    String firmware = TextUtils.isEmpty(userInfo.getNickName()) ? ("user" + userInfo.getMobile()) : userInfo.getNickName();
                    // An empty nickname falls back to "user" plus the mobile, e.g. mobile
                    // "5550100" gives "user5550100".
                    device.setFirmware(firmware);
                    device.setMac(userInfo.getMobile());
                    device.setVersion(userInfo.getAvatar());
                    device.setIp(userInfo.getUserEmail());
                    device.setModel(userInfo.getPhoneCode());
                    device.setUpdatedAt(userInfo.getCreateTime());

                    userDao.insert(device);
                }
                // The open id is the value that the observer below passes to the SDK auth-code
                // login.
                emitter.onNext(userInfo.getOpenId());
                emitter.onComplete();
            }
        })

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(String aliAuthCode) {
                        // Runs on the main thread because of observeOn(mainThread) above.
                        loginWithAuthCode(aliAuthCode);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastHelper2.showToast(e.getMessage());
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    /**
     * Wraps the token data in a FileRecord and stores it through LoginBusiness2 on an io thread.
     * Success goes on to requestAccountDetail, which is called from that io thread and switches
     * schedulers by itself.
     */
    private void saveUserCookies(RefreshTokenInfo refreshTokenInfo) {
        AppLog.error(TAG,"saveUserCookies");
        Observable.create(new ObservableOnSubscribe<Boolean>() { // save refresh token
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // The record is built from the response data that requestBindAccount has already
                // checked to be non-null.
                FileRecord record = new FileRecord(refreshTokenInfo);
                LoginBusiness2.getInstance().saveRefreshToken(record);
                emitter.onNext(true);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(Boolean isSuccessed) {
                        // The stored refresh token is in place before the account detail call,
                        // which needs an authenticated session.
                        requestAccountDetail();
                    }

                    @Override
                    public void onError(final Throwable e) {
                        e.printStackTrace();
                        // The error callback runs on io, so the toast and the overlay change are
                        // posted to the main handler.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper2.showToast(e.getMessage());
                                loadingView.setVisibility(View.INVISIBLE);
                            }
                        });

                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

}
