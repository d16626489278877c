/*
 * OkHttp interceptor that rewrites requests aimed at one fixed host by inserting an "api" segment
 * before the path, keeping the query; other requests pass through unchanged.
 */
package com.zennetra.picamera.skyhttp.interceptor;

import android.text.TextUtils;

import com.sky.clientcommon.AppLog;

import java.io.IOException;
import java.net.URI;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 快速修改一些地址变更之类的小问题.
 */
@Deprecated
public class QuickFixUrlInterceptor implements Interceptor {
    private final static String TAG = "QuickFixUrlInterceptor";
    private final static String HTTP_PICAMERA_DOMAIN = "http://app.service-staging.example/";


    @Override
    public Response intercept(Chain chain) throws IOException {
        AppLog.debug(TAG, "intercept");

        Request request = chain.request();
        HttpUrl url = request.url();
        // The match is a prefix test on the full URL string. Only plain http to this exact host,
        // with the trailing slash, matches; https or any other port passes through.
        if (!url.toString().startsWith(HTTP_PICAMERA_DOMAIN)) {
            return chain.proceed(request);
        }

        URI uri = url.uri();
        // getRawPath keeps percent-encoding and starts with "/". For example, <host>/v1/list?id=5
        // becomes <host>/api/v1/list?id=5.
        String newUrl = HTTP_PICAMERA_DOMAIN + "api" + uri.getRawPath();
        String query = uri.getRawQuery();
        // A null or empty query adds no "?".
        if (!TextUtils.isEmpty(query)) {
            newUrl += "?" + query;
        }

        AppLog.debug(TAG, "quickFixUrl, oldUrl: " + url
                + ", newUrl: " + newUrl);

        Request newRequest = request.newBuilder().url(newUrl).build();
        return chain.proceed(newRequest);
    }
}
