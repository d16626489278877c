/*
 * Sends the user's language and a push registration id or token to the main API. reportLanguage
 * builds its JSON body and subscribes on the io scheduler itself, so it gives its caller no
 * result. reportRegIdOrToken only builds the request and returns the Observable, which leaves
 * subscription and threading to the caller. Both methods read the logged-in user from App.
 */
package com.zennetra.picamera.skyhttp.locale;

import android.os.Build;
import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.api.SkyworthApi;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class TokenReporter {
    public static final String TAG = "TokenInterfaceImpl";

    public static void reportCurrentLanguage() {
        String language = IoTSmart.getLanguage();
        reportLanguage(language);
    }

    public static void reportLanguage(String language) {
        SkyworthApi api = RetrofitClients.getMainApi();
        JsonObject jsonObject = new JsonObject();
        // Without a user nothing is sent, because the body needs the user's id, and a log line is
        // the only trace of the skip.
        if (App.getInstance().getUserInfo() != null) {
            jsonObject.addProperty("userId", App.getInstance().getUserInfo().getId());
            jsonObject.addProperty("language", language);
            jsonObject.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
            api.saveUpdateLanguage(RequestBodyUtils.jsonObjectBody(jsonObject))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retry(2)
                    .subscribe(new Consumer<BaseResponse>() {
                                   @Override
                                   public void accept(BaseResponse response) throws Exception {
                                       // Both outcomes are only logged.
                                       AppLog.error(TAG, "reportLanguage:" + response);
                                   }
                               }, new Consumer<Throwable>() {
                                   @Override
                                   public void accept(Throwable throwable) throws Exception {
                                       AppLog.error(TAG, "reportLanguage error:" + throwable);
                                   }
                               }
                    );
        } else {
            AppLog.error(TAG, "user not login");
        }
    }

    public static Observable<BaseResponse> reportRegIdOrToken(String regIdOrToken) {
        SkyworthApi api = RetrofitClients.getMainApi();
        JsonObject jsonObject = new JsonObject();
        String phoneBrand = Build.BRAND;
        // The brand is uppercased unless it is null or empty. A null brand reaches the body as a
        // JSON null.
        if (!TextUtils.isEmpty(phoneBrand)) {
            phoneBrand = phoneBrand.toUpperCase();
        }
        // Unlike reportLanguage, this needs no user: without one, userId is simply left out of the
        // body.
        if (App.getInstance().getUserInfo() != null) {
            jsonObject.addProperty("userId", App.getInstance().getUserInfo().getId());
        }
        jsonObject.addProperty("phoneBrand", phoneBrand);
        jsonObject.addProperty("regIdOrToken", regIdOrToken);
        jsonObject.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
        // The returned Observable sends nothing until it is subscribed.
        return api.reportInfo(RequestBodyUtils.jsonObjectBody(jsonObject));
    }
}
