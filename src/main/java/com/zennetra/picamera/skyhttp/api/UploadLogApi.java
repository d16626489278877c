/*
 * Retrofit endpoints that post logs and feedback as bodies the caller builds. uploadLogManually
 * also sends a sign query parameter, and each method returns a Call that still needs execute or
 * enqueue.
 */
package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.uploadlog.models.ApiResponse;
import com.zennetra.picamera.uploadlog.models.UploadLogResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UploadLogApi {
    @POST("/monitor/api/uploadLogManually")
    Call<UploadLogResponse> uploadLogManually(@Query("sign") String sign, @Body RequestBody requestBody);

    @POST("/monitor/api/uploadFeedback")
    Call<ApiResponse> uploadFeedback(@Body RequestBody requestBody);

}
