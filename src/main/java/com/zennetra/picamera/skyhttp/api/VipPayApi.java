/*
 * Retrofit endpoints for VIP expiry and free cloud storage, plus a deprecated card lookup. Every
 * parameter is sent in the query string.
 */
package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.bean.vip.VipResponse;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.model.SimInfoResponse;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface VipPayApi {
    /**
     * Because it is deprecated, any use draws a compiler warning, and it is the only method here
     * that returns an Observable.
     */
    @Deprecated
    @GET("/skyworthPay/v1/cardVip/getCardInfo")
    Observable<SimInfoResponse> getCardInfo(@Query("deviceKey") String deviceKey, @Query("iccid") String iccid);

    @GET("/skyworthPay/v1/vip/vipExpireInfo4Ali")
    Call<VipResponse> getVipExpireInfo(@Query("iotId") String iotId);

    @GET("/skyworthPay/v1/aliFreeCloudStorage/detail")
    Call<BaseResponse> getFreeCloudStorageDetail(@Query("productCode") String productCode,
                                                 @Query("iotId") String iotId,
                                                 @Query("deviceId") String deviceId);

    @POST("/skyworthPay/v1/aliFreeCloudStorage/consume")
    Call<BaseResponse> consumeFreeCloudStorage(@Query("productCode") String productCode,
                                               @Query("iotId") String iotId,
                                               @Query("deviceId") String deviceId,
                                               @Query("enableDefaultPlan") boolean enableDefaultPlan);
}
