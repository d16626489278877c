/*
 * OkHttp interceptor that adds client identification headers to each request: client type, Android
 * SDK level, app identity, app version code and current language.
 */
package com.zennetra.picamera.skyhttp.interceptor;

import android.os.Build;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.zennetra.picamera.BuildConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class PiCameraHeaderInterceptor implements Interceptor {
    private final static String TAG = "PiCameraHeaderInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        builder.addHeader("clientType", "androidPhone");
        builder.addHeader("androidSdkLevel", String.valueOf(Build.VERSION.SDK_INT));
        builder.addHeader("appIdentity", "com.zennetra.intcamera");
        // appVersion is the integer versionCode from BuildConfig, not the version name.
        builder.addHeader("appVersion", String.valueOf(BuildConfig.VERSION_CODE));
        // The language is read from the IoT SDK on each request, so a change applies to the next
        // call. OkHttp's addHeader rejects a null value, so the SDK must return a language.
        builder.addHeader("language", IoTSmart.getLanguage());

        return chain.proceed(builder.build());
    }
}
