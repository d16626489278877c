/*
 * Retrofit endpoints for upgrade checks that return RxJava types, so a request is sent only when
 * it is subscribed.
 */
package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.skyhttp.model.ActivationResponse;
import com.zennetra.picamera.skyhttp.model.UpgradeResponse;

import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface UpgradeApi {
    @GET
    Observable<ActivationResponse> getUpgradeByUrl(@Url String url, @Query("snNo") String sn);

    @GET("/otav2/checkupgrade")
    Observable<UpgradeResponse> checkUpgrade(@Query("key") String key, @Query("param") String param);

    /**
     * Returns a Single, which emits one response or one error, unlike the Observable returned by
     * checkUpgrade.
     */
    @GET("/otav2/checkupgradeNvrSubset")
    Single<UpgradeResponse> checkUpgradeNvrSubset(@Query("key") String key, @Query("param") String param);
}
