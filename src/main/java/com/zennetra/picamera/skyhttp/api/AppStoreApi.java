/*
 * Retrofit endpoint that fetches an app's details by package name; the returned Call runs only
 * when it is executed or enqueued.
 */
package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.update.AppDetailsResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AppStoreApi {
    @GET(value = "/appstore/api/queryAppByPkgName")
    Call<AppDetailsResult> queryAppByPackageName(@Query("packageName") String packageName);
}
