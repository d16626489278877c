/*
 * Logs one line before the request goes out and one after the response comes back. The method, URL
 * and every header are written to the debug log.
 */
package com.zennetra.picamera.skyhttp.interceptor;

import com.sky.clientcommon.AppLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request's method, URL and headers, and the response code.
 */
public class LoggingHeaderInterceptor implements Interceptor {
    private static final String TAG = "LoggingHeaderInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        AppLog.debug(TAG, request.method() + " " + request.url() + "\n" + request.headers());
        // If proceed throws, the exception propagates and no response line is logged.
        Response response = chain.proceed(request);
        AppLog.debug(TAG, response.code() + " " + request.url());
        return response;
    }
}
