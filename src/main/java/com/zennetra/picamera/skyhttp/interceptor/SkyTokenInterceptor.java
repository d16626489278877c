/*
 * OkHttp interceptor that adds a Blade-Auth header built from LoginBusiness2's current token
 * record, or sends the request unchanged when there is no record.
 */
package com.zennetra.picamera.skyhttp.interceptor;

import android.util.Log;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.data.FileRecord;
import com.zennetra.picamera.skyhttp.SslAuthHelper;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * allot SkyToken to request header.
 */
public class SkyTokenInterceptor implements Interceptor {
    private final static String TAG = "SkyTokenInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        AppLog.debug(TAG, "intercept");

        Request request;
        // The record is read on every request, so once a refresh replaces the token, the next call
        // uses it.
        FileRecord fileRecord = LoginBusiness2.getInstance().getCurrentToken();
        if (fileRecord == null) {
            request = chain.request();
            Log.i(TAG, "intercept refreshToken: null");
        } else {
            String authorizationHeader = SslAuthHelper.bearerAuthHeader(fileRecord.getMd5());
            // Removing before adding keeps a single Blade-Auth value, built by
            // SslAuthHelper.bearerAuthHeader from the record's getMd5 value.
            request = chain.request().newBuilder()
                    .removeHeader("Blade-Auth").addHeader("Blade-Auth", authorizationHeader)
                    .build();
        }

        return chain.proceed(request);
    }
}
