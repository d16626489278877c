/*
 * Retrofit endpoints that fetch JSON resources and raw files from absolute URLs passed per call
 * through @Url, which replaces the Retrofit base URL.
 */
package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.bean.NetworkConfig;
import com.zennetra.picamera.bean.ProductDetail;
import com.zennetra.picamera.bean.ProductIntroduction;
import com.zennetra.picamera.panorama.PanoramaConfig;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface CachedResourceApi {
    /**
     * If-None-Match carries the caller's etag, so the server may answer 304 with no body instead
     * of resending an unchanged list. The Cache-Control header asks caches to reuse responses for
     * up to 3600 seconds.
     */
    @GET
    @Headers({"Cache-Control: public, max-age=3600"})
    Call<List<PanoramaConfig>> getCachedListWithEtag(@Url String url,
            @Header("If-None-Match") String etag);

    @GET
    @Headers({"Cache-Control: public, max-age=3600"})
    Call<ProductIntroduction> getProductIntroduction(@Url String url);

    @GET
    @Headers({"Cache-Control: public, max-age=3600"})
    Call<ProductDetail> getProductDetail(@Url String url);

    @GET
    @Headers({"Cache-Control: public, max-age=3600"})
    Call<NetworkConfig> getNetworkConfig(@Url String url);

    @GET
    @Streaming
    Call<ResponseBody> downloadStream(@Url String fileUrl);

    @GET
    @Streaming
    Call<ResponseBody> downloadStreamWithEtag(@Url String fileUrl, @Header("If-None-Match") String etag);
}
