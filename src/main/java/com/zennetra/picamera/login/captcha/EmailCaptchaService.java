/*
 * Implements the code-login flow for email accounts on top of the UserApi returned by
 * RetrofitClients.getDnsApi(), which each method fetches afresh. Only sendCode builds a request
 * body itself: a JSON object holding the email, the region phone code and a fixed devTenantId
 * value. loginWithCode and checkAccount pass their strings straight to the matching endpoints.
 * Account checking is purely local.
 */
package com.zennetra.picamera.login.captcha;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.api.UserApi;
import com.zennetra.picamera.login.model.ExpireTimeResponse;

import io.reactivex.Observable;

public class EmailCaptchaService implements CaptchaService {
    @Override
    public Observable<ExpireTimeResponse> loginWithCode(String account, String captcha) {
        UserApi userApi = RetrofitClients.getDnsApi();
        // Arguments go in account-then-captcha order here, while the phone variant's checkCaptcha
        // takes the code first.
        return userApi.checkEmailCaptcha(account, captcha);
    }

    @Override
    public Observable<BaseResponse> checkAccount(String account) {
        UserApi userApi = RetrofitClients.getDnsApi();
        return userApi.checkEmailRegistered(account);
    }

    @Override
    public Observable<ExpireTimeResponse> sendCode(String account) {
        UserApi userApi = RetrofitClients.getDnsApi();

        JsonObject body = new JsonObject();
        body.addProperty("email", account);

        // getPhoneCode falls back to "86" when region info or its phone code is missing, so this
        // field is normally sent.
        String phoneCode = getPhoneCode();
        if (!TextUtils.isEmpty(phoneCode)) {
            body.addProperty("phoneCode", phoneCode);
        }

        body.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");

        return userApi.sendEmailCaptcha(RequestBodyUtils.jsonObjectBody(body));
    }

    @Override
    public boolean isValidAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return false;
        }

        // Only the presence of "@" is checked, so "a@" passes and "user.example.com" fails; no
        // further address syntax is enforced.
        if (!account.contains("@")) {
            return false;
        }

        return true;
    }

    public String getPhoneCode() {
        // Region info is read again on each call rather than cached, so a region set later is
        // picked up by the next sendCode.
        if ((App.getInstance().getRegionInfo() == null) ||
                (TextUtils.isEmpty(App.getInstance().getRegionInfo().getPhoneCode()))) {
            AppLog.warn("EmailCaptchaVerify", "phone code not init, use default: 86");
            return "86";
        }

        return App.getInstance().getRegionInfo().getPhoneCode();
    }
}
