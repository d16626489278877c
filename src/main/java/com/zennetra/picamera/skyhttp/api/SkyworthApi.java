/*
 * Declares the app's main Retrofit service: account, password and phone changes, friends and
 * shared privileges, device lookups and metadata, SIM card data, stored alarm voices, banners,
 * advertiser config, image upload and cloud storage credentials. Methods that return Call run
 * once, on execute or enqueue. Methods that return Observable send their request on subscribe, and
 * they need the RxJava call adapter on the Retrofit instance. Paths are relative to the base URL.
 * Each @Body RequestBody carries whatever encoding and content type the caller built.
 */
package com.zennetra.picamera.skyhttp.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetra.picamera.ads.AdvertiserConfigResponse;
import com.zennetra.picamera.banner.BannerResponse;
import com.zennetra.picamera.bean.response.AccountDetailResponse;
import com.zennetra.picamera.bean.response.UploadResponse;
import com.zennetra.picamera.device.capacity.SkyAbilityResponseInfo;
import com.zennetra.picamera.response.ListDataResponse;
import com.zennetra.picamera.response.SingleDataResponse;
import com.zennetra.picamera.friend.response.DeviceListResponse;
import com.zennetra.picamera.friend.response.FriendListResponse;
import com.zennetra.picamera.friend.response.IdentityResponse;
import com.zennetra.picamera.friend.response.SharedDeviceListResponse;
import com.zennetra.picamera.mine.response.WxPayConfigResponse;
import com.zennetra.picamera.newcamera.identity.UserIdentityListResp;
import com.zennetra.picamera.newcamera.product.DeviceTripletInfoResp;
import com.zennetra.picamera.newcamera.product.ProductInfoResp;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.BaseResponseInfo;
import com.zennetra.picamera.skyhttp.model.AgreementStringResponse;
import com.zennetra.picamera.skyhttp.model.AlarmSoundListResponse;
import com.zennetra.picamera.skyhttp.model.AlarmSoundResponse;
import com.zennetra.picamera.skyhttp.model.AlarmVoiceResponse;
import com.zennetra.picamera.skyhttp.model.MonitorListResponse;
import com.zennetra.picamera.skyhttp.model.SimInfoListResponse;
import com.zennetra.picamera.skyhttp.model.SimInfoResponse;
import com.zennetra.picamera.videorecord.obs.ObsAccessInfo;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface SkyworthApi {
    /**
     * The old and new phone numbers, each with its own captcha, all go in the URL as query
     * parameters rather than in a body.
     */
    @PUT("/skyworthNorthbound/v1/user/newPhoneUpdate")
    Call<BaseResponse> updateNewPhone(@Query("captcha") String captcha, @Query("newcaptcha") String newCaptcha,
                                      @Query("phone") String phone, @Query("newphone") String newPhone);

    @POST("/skyworthDevice/devices/v1/getDeviceBaseForAliyunDevice")
    Call<ListDataResponse> getDeviceBaseForAliyunDevice(@Body RequestBody body);

    /**
     * Looks up a device by serial number. getDeviceBase returns the same SingleDataResponse type
     * but looks the device up by device key.
     */
    @GET(value = "/skyworthDevice/devices/v1/getDeviceBaseForSn")
    Call<SingleDataResponse> getDeviceBaseForSn(@Query("deviceSerialNumber") String deviceSerialNumber);

    /**
     * The friend id is a primitive long, so it can never be null and is always sent in the query.
     */
    @DELETE(value = "/skyworthUser/v1/friend/deleteFriend")
    Call<BaseResponse> deleteFriend(@Query("friendUserId") long friendUserId);

    @GET(value = "/skyworthOperation/advertiser/v1/getAdvertiserConf")
    Observable<AdvertiserConfigResponse> getAdvertiserConfig();

    @GET("/skyworthDevice/iotcard/v1/cardDetail")
    Observable<SimInfoResponse> getCardDetail(@Query("deviceSnNo") String deviceSnNo);

    @POST("/skyworthDevice/iotcard/v1/cardSwitch")
    Observable<BaseResponse> switchCard(@Body RequestBody jsonBody);

    @PUT("/skyworthUser/v1/friend/setFriendPrivilege")
    Call<IdentityResponse> setFriendPrivilege(@Body RequestBody jsonBody);

    @GET("/skyworthDevice/iotcard/v1/refreshFlowReport")
    Observable<BaseResponse> refreshFlowReport(@Query("deviceSnNo") String deviceSnNo);

    @PUT(value = "/skyworthUser/consumerUser/v1/setUpPassword")
    Call<BaseResponse> setUpPassword(@Body RequestBody jsonBody);

    @GET(value = "/skyworthUser/consumerUser/v1/passwordNullCheck")
    Call<BaseResponse> checkPasswordNull();

    @GET(value = "/skyworthDevice/deviceAbilityManage/v1/getDeviceAbility")
    Call<SkyAbilityResponseInfo> getDeviceAbility(@Query("deviceType") @NonNull String deviceType,
                                                  @Query("insideModelCode") @NonNull String insideModelCode,
                                                  @Query("firmwareVersion") @Nullable String firmwareVersion );

    @PUT(value = "/skyworthUser/consumerUser/v1/userUpdatePassword")
    Call<BaseResponse> updateUserPassword(@Body RequestBody jsonBody);

    @POST("/skyworthUser/resetPassword/reset")
    Observable<BaseResponse> resetPassword(@Body RequestBody jsonBody);

    @GET("/skyworthDevice/iotcard/v1/cardListForDevice")
    Observable<SimInfoListResponse> listCardsForDevice(@Query("deviceSnNo") String deviceSnNo);

    /**
     * Looks up metadata by productKey alone. getDeviceMetadataByModel returns the same
     * ProductInfoResp type but also sends insideModelCode, on another path.
     */
    @GET("/skyworthDevice/v1/deviceMataData/get")
    Call<ProductInfoResp> getDeviceMetadata(@Query("productKey") String productKey);

    /**
     * Revokes one friend's privileges on the single device named by iotId. disableDevicePrivileges
     * sends its target in a request body instead.
     */
    @PUT("/skyworthUser/v1/friend/disablePrivileges")
    Call<BaseResponse> disableFriendPrivileges(@Query("friendUserId") long friendUserId, @Query("iotId") String iotId);

    @GET("/skyworthOperation/v1/appOperation/allBannerConfig")
    Call<BannerResponse> getAllBannerConfig(@Query("productCode") String productCode);

    @GET("/skyworthNorthbound/aliyun/getDeviceBindingUser")
    Call<UserIdentityListResp> getDeviceBindingUser(@Query("deviceKey") @NonNull String deviceKey);

    @GET("/skyworthNorthbound/v1/checkToken/checkTokenTime")
    Call<BaseResponse> checkTokenTime();

    /**
     * Fetches one stored alarm voice by its id, for the device named by iotId.
     */
    @GET(value = "/skyworthUser/v1/voiceCloudStorage/selectVoiceById")
    Observable<AlarmSoundResponse> selectVoiceById(@Query("voiceId") String voiceId, @Query("iotId") String iotId);

    @PUT(value = "/skyworthDevice/v1/voiceCloudStorage/update")
    Observable<BaseResponse> updateVoice(@Body RequestBody body);

    @POST(value = "/skyworthDevice/v1/voiceCloudStorage/saveVoice")
    Observable<BaseResponse> saveVoice(@Body RequestBody body);

    @POST("/skyworthSystemMessagePush/phoneReportInfo/reportInfo")
    Observable<BaseResponse> reportInfo(@Body RequestBody body);

    @PUT(value = "/skyworthNorthbound/v1/user/appUserUpdate")
    Call<BaseResponse> updateAppUser(@Body RequestBody jsonBody);

    /**
     * Every id to delete travels in the one voiceIds query value.
     */
    @DELETE(value = "/skyworthDevice/v1/voiceCloudStorage/delete")
    Observable<BaseResponse> deleteVoice(@Query("voiceIds") String voiceIds);

    @POST("/skyworthUser/v1/consumerUserContract")
    Observable<BaseResponse> addConsumerUserContract(@Body RequestBody jsonBody);

    @POST("/skyworthCallRoom/v1/videoMessage/sendVideoMessage")
    Call<BaseResponse> sendVideoMessage(@Body RequestBody jsonBody);

    @GET(value = "/skyworthDevice/devices/v1/getDeviceBase")
    Call<SingleDataResponse> getDeviceBase(@Query("deviceKey") String deviceKey);

    @POST(value = "/skyworthNorthbound/v1/user/unregister")
    Call<BaseResponse> unregister();

    @POST(value = "/skyworthUser/v1/friend/addFriend")
    Call<BaseResponse> addFriend(@Body RequestBody jsonBody);

    @GET(value = "/skyworthNorthbound/v1/user/consumerUserDetailId")
    Call<AccountDetailResponse> getConsumerUserDetail();

    @POST(value = "/skyworthUser/v1/friend/automaticAddFriend")
    Call<BaseResponse> automaticAddFriend(@Body RequestBody jsonBody);

    @GET(value = "/skyworthUser/v1/userRelation/getInfo")
    Call<AccountDetailResponse> getUserRelationInfo();

    /**
     * Answers a pending friend request. status is sent as a raw int and is not checked on the
     * client side.
     */
    @PUT(value = "/skyworthUser/v1/friend/addFriendConfirm")
    Call<BaseResponse> confirmAddFriend(@Query("friendUserId") long friendUserId,
                                        @Query("status") int status);

    @Deprecated
    @GET("/skyworthUser/v1/friend/getFriendAddRequestList")
    Call<DeviceListResponse> getFriendAddRequestList();

    /**
     * Both alias updates use the same path and differ only in the key that names the friend:
     * friendPhone here, email in updateFriendAliasByEmail.
     */
    @PUT("/skyworthUser/v1/friend/updateFriendAlias")
    Observable<BaseResponse> updateFriendAlias(@Query("friendPhone") String phone,
                                               @Query("userFriendAlias") String newAlias);

    @PUT("/skyworthUser/v1/friend/updateFriendAlias")
    Observable<BaseResponse> updateFriendAliasByEmail(@Query("email") String email,
                                                      @Query("userFriendAlias") String newAlias);

    /**
     * 获取好友列表
     */
    @GET("/skyworthUser/v1/friend/getUserFriendList")
    Call<FriendListResponse> getUserFriendList();

    /**
     * 获取好友权限
     */
    @GET("/skyworthUser/v1/friend/getUserFriendPrivilegeList")
    Call<FriendListResponse> getUserFriendPrivilegeList(@Query("iotId") String iotId);

    @PUT(value = "/skyworthUser/v1/friend/disableDevicePrivileges")
    Call<BaseResponse> disableDevicePrivileges(@Body RequestBody jsonBody);

    @GET("/skyworthUser/v1/friend/getUserPrivileges")
    Call<SharedDeviceListResponse> getUserPrivileges();

    @POST("/skyworthUser/v1/consumerUserLanguage/saveUpdate")
    Observable<BaseResponse> saveUpdateLanguage(@Body RequestBody jsonBody);

    @GET(value = "/skyworthNorthbound/v1/weChatConfig/get")
    Call<WxPayConfigResponse> getWeChatConfig(@Query("appKey") @NonNull String appKey);

    @POST(value = "/skyworthUser/v1/fileUpload/uploadImg")
    @Multipart
    Call<UploadResponse> uploadImage(@Part MultipartBody.Part part);

    /**
     * voiceName and md5 ride in the query, while the upload itself travels as the raw request
     * body.
     */
    @POST(value = "/skyworthDevice/v1/voiceCloudStorage/uploadVoice")
    Call<AgreementStringResponse> uploadVoice(@Query("voiceName") String voiceName,
                                              @Query("md5") String md5,
                                              @Body RequestBody requestBody);


    @POST(value = "/skyworthDevice/v1/voiceCloudStorage/writtenWordsToVoice")
    Observable<AlarmVoiceResponse> writtenWordsToVoice(@Body RequestBody body);

    @PUT("/skyworthNorthbound/v1/user/logout")
    Call<BaseResponse> logout();

    @GET(value = "/skyworthDevice/v1/voiceCloudStorage/selectVoice")
    Observable<AlarmSoundListResponse> selectVoice();

    @Deprecated
    @GET("/skyworthDevice/devices/v1/getDeviceInfo")
    Call<DeviceTripletInfoResp> getDeviceInfoByKey(@Query("deviceKey") String deviceKey);

    @GET("/skyworthDevice/v1/deviceMataData/getDeviceMetadata")
    Call<ProductInfoResp> getDeviceMetadataByModel(@Query("productKey") String productKey,
                                                   @Query("insideModelCode") String insideModelCode);

    @POST("/skyworthDevice/v1/deviceToDevice/getDeviceInfo")
    Call<MonitorListResponse> getDeviceInfo(@Body RequestBody body);

    /**
     * The result is wrapped in the generic BaseResponseInfo, so the ObsAccessInfo is read from its
     * payload rather than from a dedicated response class.
     */
    @GET("/skyworthCloudStorage/cloudStorage/credentials/getDirectoryReadWritePermission")
    Observable<BaseResponseInfo<ObsAccessInfo>> getDirectoryReadWritePermission(@Query("userId") String userId);
}
