/*
 * Retrofit endpoints for sign-up, captcha, login, token and time-zone requests. Methods that
 * return Call run only on execute or enqueue. Methods that return Observable run only when
 * subscribed, and they need an RxJava call adapter on the Retrofit instance. The login calls
 * return one of two TokenResponse types, and the caller builds every request body.
 */
package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.skyhttp.BaseResponseInfo;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.auth.TokenResponse;
import com.zennetra.picamera.skyhttp.model.SecurityCodeInfo;
import com.zennetra.picamera.login.model.ExpireTimeResponse;
import com.zennetra.picamera.login.model.TimeZoneListResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserApi {
    @POST("/skyworthNorthbound/v1/user/captcha")
    Observable<ExpireTimeResponse> sendCaptcha(@Body RequestBody requestBody);

    @GET("/skyworthUser/consumerUser/consumerUserRegEmailCheck")
    Observable<BaseResponse> checkEmailRegistered(@Query("userEmail") String email);

    @GET("/skyworthUser/v1/timeZone/list")
    Observable<TimeZoneListResponse> getTimeZoneList();

    /**
     * The token to check is passed on each call and sent as the Blade-Auth header.
     */
    @GET("/skyworthNorthbound/v1/checkToken/checkTokenTime")
    Call<BaseResponse> checkTokenTime(@Header("Blade-Auth") String authorization);

    /**
     * The path already carries scope and grant_type, so Retrofit appends refresh_token to that
     * query string. A null refresh_token leaves the parameter out.
     */
    @POST("/skyworthNorthbound/v1/user/refreshToken?scope=all&grant_type=refresh_token")
    Call<TokenResponse> refreshToken(@Query("refresh_token") String refreshToken, @Body RequestBody requestBody);

    /**
     * checkMobileRegistered and checkPhoneRegistered both take a number but use different paths,
     * and only this one returns an Observable.
     */
    @GET("/skyworthUser/consumerUser/consumerUserRegMobileCheck")
    Observable<BaseResponse> checkMobileRegistered(@Query("mobile") String mobile);

    @GET("/skyworthNorthbound/v1/user/phone/check")
    Call<BaseResponse> checkPhoneRegistered(@Query("phone") String mobile);

    /**
     * The two captcha checks take their parameters in opposite order: email and then captcha here,
     * captcha and then phone below.
     */
    @GET("/skyworthNorthbound/v1/user/email/captcha/check")
    Observable<ExpireTimeResponse> checkEmailCaptcha(@Query("email") String email, @Query("captcha") String captcha);

    @GET("/skyworthNorthbound/v1/user/captcha/check")
    Observable<ExpireTimeResponse> checkCaptcha(@Query("captcha") String captcha, @Query("phone") String phone);

    /**
     * login and accountLogin return Call, while the v2 account login and emailLogin below return
     * Observable. All four use skyhttp.auth.TokenResponse.
     */
    @POST("/skyworthNorthbound/v1/user/login")
    Call<TokenResponse> login(@Body RequestBody requestBody);

    @POST("/skyworthNorthbound/v1/user/account/login")
    Call<TokenResponse> accountLogin(@Body RequestBody requestBody);

    @POST("/skyworthUser/consumerUser/v1/emailPasswordFound")
    Observable<BaseResponse> resetEmailPassword(@Body RequestBody requestBody);

    @POST("/skyworthUser/consumerUser/v1/consumerEmailUserRegister")
    Observable<BaseResponse> registerEmailUser(@Body RequestBody requestBody);

    @POST("/skyworthUser/consumerUser/consumerUserRegister")
    Observable<BaseResponse> registerUser(@Body RequestBody requestBody);

    @POST("/skyworthUser/consumerUser/passwordFound")
    Observable<BaseResponse> foundPassword(@Body RequestBody requestBody);

    @POST("/skyworthNorthbound/v1/user/v2/account/login")
    Observable<TokenResponse> loginV2Account(@Body RequestBody requestBody);

    @POST("/skyworthNorthbound/v1/user/email/captcha")
    Observable<ExpireTimeResponse> sendEmailCaptcha(@Body RequestBody requestBody);

    @POST("/skyworthNorthbound/v1/user/emailLogin")
    Observable<TokenResponse> emailLogin(@Body RequestBody requestBody);

    /**
     * This call and googleLogin return login.model.TokenResponse, not the skyhttp.auth.TokenResponse of the
     * other login calls.
     */
    @POST("/skyworthNorthbound/v1/weChat/login")
    Observable<com.zennetra.picamera.login.model.TokenResponse> weChatLogin(@Body RequestBody requestBody);

    @POST("/skyworthNorthbound/v1/google/googleLogin")
    Observable<com.zennetra.picamera.login.model.TokenResponse> googleLogin(@Body RequestBody requestBody);

    /**
     * The payload is typed as SecurityCodeInfo inside the generic BaseResponseInfo rather than in
     * a dedicated response class.
     */
    @GET("/skyworthNorthbound/imgVerify/v1/getSecurityCode")
    Observable<BaseResponseInfo<SecurityCodeInfo>> getSecurityCode();

}
