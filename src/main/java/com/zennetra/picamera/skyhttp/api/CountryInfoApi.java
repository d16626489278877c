/*
 * Retrofit endpoint that fetches the country or region list; it takes no parameters.
 */
package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.login.model.RegionListResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface CountryInfoApi {
    @GET("/skyworthUser/v1/countryInfoConfig/list")
    Call<RegionListResponse> getCountryInfoList();
}
