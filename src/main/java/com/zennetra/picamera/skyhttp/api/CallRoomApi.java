/*
 * Declares the call-room endpoints as a Retrofit interface, so a proxy made by a Retrofit instance
 * turns each method into one HTTP request. Every path starts with a slash, so it resolves against
 * the host root of the base URL and drops any path the base URL carries. Ids go in the query
 * string even on POST, and a null argument leaves its parameter out.
 */
package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.model.CallMessageResponse;
import com.zennetra.picamera.skyhttp.model.CallTimeResponse;
import com.zennetra.picamera.tvtelephonecall.CallDataResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CallRoomApi {
    @GET("/skyworthCallRoom/v1/consumerCallRoom/validateRoom")
    Call<CallDataResponse> validateRoom(@Query("roomId") String roomId);

    @POST("/skyworthCallRoom/v1/consumerCallRoom/removeFriend")
    Call<BaseResponse> removeFriend(@Query("deviceId") String deviceId);

    @GET("/skyworthCallRoom/v1/consumerCallRoom/checkUserRemainingTime")
    Call<BaseResponse> checkUserRemainingTime();

    @POST("/skyworthCallRoom/v1/consumerCallRoom/hangUp")
    Call<BaseResponse> hangUp(@Query("roomId") String roomId, @Query("receiverId") String receiverId);

    @POST("/skyworthCallRoom/v1/consumerCallRoom/busyRefuse")
    Call<BaseResponse> busyRefuse(@Query("roomId") String roomId, @Query("receiverId") String receiverId);

    @POST("/skyworthCallRoom/v1/consumerCallRoom/acceptCall")
    Call<BaseResponse> acceptCall(@Query("roomId") String roomId, @Query("receiverId") String receiverId);

    @POST("/skyworthCallRoom/v1/consumerCallRoom/addFriend")
    Call<BaseResponse> addFriend(@Query("deviceId") String deviceId);

    @POST("/skyworthCallRoom/v1/consumerCallRoom/deductRemainingTime")
    Call<CallTimeResponse> deductRemainingTime(@Query("roomId") String roomId, @Query("userId") String userId, @Query("isSender") int isSender);

    @POST("/skyworthCallRoom/v1/consumerCallRoom/createRoom")
    Call<CallMessageResponse> createRoom(@Body RequestBody requestBody);
}
