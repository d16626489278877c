/*
 * Retrofit endpoints for unbinding and renaming a device and for a pair of code-scan login calls.
 * Each returns a Call of BaseResponse, which sends nothing until execute or enqueue is called on
 * it.
 */
package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.skyhttp.BaseResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PaiMovieApi {
    @POST("/skyworthNorthbound/v1/paiMovie/unbindUserToDevice")
    Call<BaseResponse> unbindDevice(@Query("deviceId") String deviceId);

    @POST("/skyworthNorthbound/v1/paiMovie/renameDevice")
    Call<BaseResponse> renameDevice(@Query("deviceId") String deviceId, @Query("newDeviceName") String newDeviceName);

    /**
     * This check sends only the requestCode as a query, while scanningCodeLogin below posts its
     * data as a body.
     */
    @GET("/skyworthNorthbound/v1/paiMovie/scanningCodeLoginCheck")
    Call<BaseResponse> checkScanningCodeLogin(@Query("requestCode") String requestCode);

    @POST("/skyworthNorthbound/v1/paiMovie/scanningCodeLogin")
    Call<BaseResponse> scanningCodeLogin(@Body RequestBody requestBody);
}
