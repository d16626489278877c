/*
 * Signs a user in through WeChat or Google by turning the provider's result into a server request
 * and reporting the outcome to a LoginCallback. loginWithWechat and loginWithGoogle each build a
 * Retrofit observable with a JSON body and pass it to performLogin, together with a type constant
 * and an id. performLogin calls onStart, runs the request on the IO scheduler and delivers results
 * on the Android main thread. A failure goes to onFail; a stream that completes with token data
 * goes to onLoginResult, after a validity check chosen by provider. Each login gets its own
 * observer, and no state is kept between logins.
 */
package com.zennetra.picamera.login;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.login.model.ErrorMessages;
import com.zennetra.picamera.login.model.OpenIdTokenInfo;
import com.zennetra.picamera.login.model.TokenResponse;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.api.UserApi;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ThirdPartyLogin {

    /**
     * With a single response, at most one of onFail and onLoginResult is called. Both arrive on
     * the main thread, after onStart.
     */
    interface LoginCallback {
        void onStart();

        void onFail(String errorMessage);

        void onLoginResult(boolean isSuccess, String id, OpenIdTokenInfo openIdInfo);
    }

    /**
     * These type constants pick the check that isTokenValid applies. Any other value makes the
     * login count as invalid.
     */
    private static final int TYPE_WECHAT = 1;
    private static final int TYPE_GOOGLE = 2;
    private static final String TAG = "ThirdPartyLogin";

    private void performLogin(int loginType, Observable<TokenResponse> observable, String id,
            LoginCallback callback) {
        // onStart runs on the calling thread before the request is subscribed, so it always comes
        // before the result callbacks.
        if (callback != null) {
            callback.onStart();
        }
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TokenResponse>() {
                    // This field is set only by a response with code 200 and non-null data, and
                    // onComplete reads it. A null value here means either a failure was already
                    // reported or no response arrived.
                    private OpenIdTokenInfo tokenInfo;

                    @Override
                    public void onSubscribe(Disposable d) {}

                    @Override
                    public void onNext(TokenResponse tokenResp) {
                        AppLog.error(TAG, "wechat check login response:" + tokenResp);
                        // Any code other than 200 fails the login. A blank server message is
                        // replaced with the loading_failed string, then ErrorMessages maps the
                        // code. For example, 11101 yields the error_11101 text, while an unlisted
                        // code 7 with message "busy" yields "busy(7)".
                        if (200 != tokenResp.getCode()) {
                            AppLog.warn(TAG, "doWechatLogin failed. http response. tokenResp code: "
                                    + tokenResp.getCode());
                            if (callback != null) {
                                String errMsg = TextUtils.isEmpty(tokenResp.getMsg()) ?
                                        App.getInstance().getString(R.string.loading_failed) :
                                        tokenResp.getMsg();
                                callback.onFail(
                                        ErrorMessages.getErrorMessage(tokenResp.getCode(), errMsg));
                            }
                            return;
                        }
                        // This local variable shadows the field, which is why the store below uses
                        // this.tokenInfo.
                        OpenIdTokenInfo tokenInfo = tokenResp.getData();
                        if (tokenInfo == null) {
                            AppLog.warn(TAG, "doWechatLogin failed. tokenInfo: null");
                            if (callback != null) {
                                callback.onFail(
                                        App.getInstance().getString(R.string.login_request_token_failed));
                            }
                            return;
                        }
                        this.tokenInfo = tokenInfo;
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.error(TAG, "checkHasAuthorization:" + e.toString());
                        e.printStackTrace();
                        if (callback != null) {
                            String errorMessage = e.getMessage();
                            callback.onFail(errorMessage);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Success is reported only when a callback exists and onNext stored token
                        // data. The boolean passed on comes from isTokenValid for this login type.
                        if (callback != null && tokenInfo != null) {
                            boolean isSuccess = isTokenValid(loginType, tokenInfo);
                            callback.onLoginResult(isSuccess, id, tokenInfo);
                        }
                    }
                });
    }

    private boolean isTokenValid(int loginType, OpenIdTokenInfo tokenInfo) {
        if (loginType == TYPE_GOOGLE) {
            return isGoogleTokenValid(tokenInfo);
        } else if (loginType == TYPE_WECHAT) {
            return isWechatTokenValid(tokenInfo);
        } else {
            AppLog.info(TAG, "not support third part login type:" + loginType);
            return false;
        }
    }

    /**
     * WeChat data counts as valid only when it is non-null and carries a non-empty access token.
     */
    private boolean isWechatTokenValid(OpenIdTokenInfo tokenInfo) {
        if (tokenInfo != null && !TextUtils.isEmpty(tokenInfo.getAccessToken())) {
            return true;
        }
        return false;
    }

    private boolean isGoogleTokenValid(OpenIdTokenInfo tokenInfo) {
        return TextUtils.isEmpty(tokenInfo.getOpenId2());
    }

    private Observable<TokenResponse> buildWechatLoginObservable(String code) {
        // The authorization code is a credential and is not written to the log
        AppLog.debug(TAG, "getWechatLoginObservable");
        // The body sends appKey, code and devTenantId as a JSON request body through
        // RequestBodyUtils.
        UserApi userApi = RetrofitClients.getDnsApi();
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("appKey", "YOUR_APP_KEY");
        requestBody.addProperty("code", code);
        requestBody.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");

        return userApi.weChatLogin(RequestBodyUtils.jsonObjectBody(requestBody));
    }

    private Observable<TokenResponse> buildGoogleLoginObservable(@NonNull GoogleSignInAccount account) {
        AppLog.error(TAG, "getGoogleLoginObservable:" + account.zad());
        // The Google body carries the account id, the account's ID token and the phone code of the
        // app's current region as countryCode.
        JsonObject body = new JsonObject();
        body.addProperty("googleOpenid", account.getId());
        body.addProperty("identityToken", account.getIdToken());
        body.addProperty("countryCode", App.getInstance().getRegionInfo().getPhoneCode());
        body.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");

        return RetrofitClients.getDnsApi().googleLogin(RequestBodyUtils.jsonObjectBody(body));
    }

    public void loginWithWechat(SendAuth.Resp resp, LoginCallback callback) {
        // The WeChat authorization code is also passed on as the id that onLoginResult receives.
        String code = resp.code;
        performLogin(TYPE_WECHAT, buildWechatLoginObservable(code), code, callback);
    }

    public void loginWithGoogle(GoogleSignInAccount account, LoginCallback callback) {
        // Google logins report the account id as the id passed to onLoginResult.
        performLogin(TYPE_GOOGLE, buildGoogleLoginObservable(account), account.getId(),
                callback);
    }
}
