/*
 * Retrofit endpoint that returns an RxJava Observable for the policy text of a given type; the
 * request is sent when it is subscribed.
 */
package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.skyhttp.model.AgreementStringResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PrivacyPolicyApi {
    @GET("/privacypolicy/api/getPolicy")
    Observable<AgreementStringResponse> getPolicy(@Query("policyType") String policyType);
}
