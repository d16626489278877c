/*
 * OkHttp interceptor that adds fixed store-client headers and the running Android SDK level to
 * every outgoing request, then passes it down the chain.
 */
package com.zennetra.picamera.skyhttp.interceptor;

import android.os.Build;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ApkUpdateInterceptor implements Interceptor {
    private final static String TAG = "ApkUpdateInterceptor";

    private final static String HEADER_CUSTOMER_ID = "customerid";
    private final static String HEADER_STORE_PACKAGE_NAME = "storePackageName";
    private final static String HEADER_STORE_VERSION_CODE = "storeVersionCode";
    private final static String HEADER_ANDROID_SDK_VERSION = "androidSDKVersion";
    private final static String HEADER_DEVICE_TYPE_ID = "devicetypeid";
    private final static String HEADER_DEVICE_ID = "deviceid";

    @Override
    public Response intercept(Chain chain) throws IOException {
        // newBuilder works on a copy, so the original request is untouched. addHeader appends, so
        // if a header with one of these names is already present, it is sent twice.
        Request.Builder builder = chain.request().newBuilder();
        builder.addHeader(HEADER_CUSTOMER_ID, "37002");
        builder.addHeader(HEADER_STORE_PACKAGE_NAME, "com.mipt.store");
        builder.addHeader(HEADER_STORE_VERSION_CODE, "60703");
        // The SDK level is read on each call; for example, level 33 is sent as the string "33".
        builder.addHeader(HEADER_ANDROID_SDK_VERSION, String.valueOf(Build.VERSION.SDK_INT));
        builder.addHeader(HEADER_DEVICE_TYPE_ID, "3158");

        return chain.proceed(builder.build());
    }
}
