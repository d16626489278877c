package com.zennetra.picamera.ota2;

import com.zennetra.picamera.skyhttp.SkyHttpConstants;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the OtaApi client on the same OTA host as RetrofitClients.getOtaApi(), and like it anew on
 * each call, so it follows the cloud setting.
 */
public final class OtaClient {
    public static OtaApi getApi() {
        return new Retrofit.Builder()
                .baseUrl(SkyHttpConstants.resolve("https://ota.camera-cloud.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(OtaApi.class);
    }
}
