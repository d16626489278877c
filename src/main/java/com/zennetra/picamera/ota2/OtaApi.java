package com.zennetra.picamera.ota2;

import com.zennetra.picamera.net.response.AuthResult;
import com.zennetra.picamera.net.response.BaseResponse;
import com.zennetra.picamera.net.response.UpgradeInfo;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * OTA service of the NVR firmware: the newest firmware for a device's system info, and the
 * download token the device needs to fetch it.
 */
public interface OtaApi {
    @GET("/otav2/queryOtaInfo")
    Observable<BaseResponse<UpgradeInfo>> queryOtaInfo(@QueryMap Map<String, String> systemInfo);

    @GET("/otav2/querySupportDownload")
    Observable<AuthResult> querySupportDownload(@Query("platform") String platform);
}
