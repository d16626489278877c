/*
 * OkHttp interceptor that sets the Authorization header of every request to one fixed value:
 * either AppConstants.ENCRYPTED_SECRET or the string given to the constructor.
 */
package com.zennetra.picamera.skyhttp.interceptor;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.utils.AppConstants;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SkyAuthorizationInterceptor implements Interceptor {
    private final static String TAG = "SkyAuthorizationInterceptor";
    private String authorization = AppConstants.ENCRYPTED_SECRET;

    public  SkyAuthorizationInterceptor() {}

    public  SkyAuthorizationInterceptor(String encodingSecret) {
        authorization = encodingSecret;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        AppLog.debug(TAG, "intercept");

        // Removing before adding leaves exactly one Authorization value and replaces any value the
        // caller set.
        Request request = chain.request().newBuilder()
                .removeHeader("Authorization").addHeader("Authorization", authorization)
                .build();
        return chain.proceed(request);
    }
}
