package com.zennetra.picamera.ota2;

import com.zennetra.picamera.skyhttp.SkyHttpConstants;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one OtaApi client, on the same OTA host as RetrofitClients.getOtaApi().
 */
public final class OtaClient {
    private static OtaApi api;

    public static synchronized OtaApi getApi() {
        if (api == null) {
            api = new Retrofit.Builder()
                    .baseUrl(SkyHttpConstants.resolve("https://ota.camera-cloud.example"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(OtaApi.class);
        }
        return api;
    }
}
