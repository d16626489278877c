/*
 * Implements the code-login flow for phone numbers, mirroring the email variant but calling the
 * mobile endpoints of UserApi. sendCode posts a JSON body with the region phone code, the number
 * and a fixed devTenantId value, while loginWithCode and checkAccount pass the raw strings
 * through. Local checking rejects empty input and, depending on a global CommonUtils switch, any
 * number that is not exactly eleven digits.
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
import com.zennetra.picamera.utils.CommonUtils;

import io.reactivex.Observable;

public class PhoneCaptchaService implements CaptchaService {
    @Override
    public Observable<ExpireTimeResponse> loginWithCode(String account, String captcha) {
        UserApi userApi = RetrofitClients.getDnsApi();
        // checkCaptcha takes the code first and the phone number second, the reverse of this
        // method's parameter order.
        return userApi.checkCaptcha(captcha, account);
    }

    @Override
    public Observable<BaseResponse> checkAccount(String account) {
        UserApi userApi = RetrofitClients.getDnsApi();
        return userApi.checkMobileRegistered(account);
    }

    @Override
    public Observable<ExpireTimeResponse> sendCode(String account) {
        UserApi userApi = RetrofitClients.getDnsApi();

        JsonObject body = new JsonObject();
        // The region phone code is sent as its own field beside the number; getPhoneCode supplies
        // "86" when no region is known.
        String phoneCode = getPhoneCode();
        if (!TextUtils.isEmpty(phoneCode)) {
            body.addProperty("phoneCode", phoneCode);
        }

        body.addProperty("phone", account);
        body.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");

        return userApi.sendCaptcha(RequestBodyUtils.jsonObjectBody(body));
    }

    @Override
    public boolean isValidAccount(String account) {
        CommonUtils.isValidAccount(account);

        // Null or empty input is rejected whatever the CommonUtils switch says.
        if (TextUtils.isEmpty(account)) {
            return false;
        }

        // The 11-digit format is only enforced when CommonUtils.isEnabled() is false
        if (!CommonUtils.isEnabled() && !account.matches("[\\d]{11}")) {
            // Example with the switch off: "12345678901" (11 digits) passes, while "+12345678901"
            // or a 10-digit string returns false.
            return false;
        }

        return true;
    }

    public String getPhoneCode() {
        // Same lookup as the email service: region info is read on every call and "86" is the
        // fallback, logged as a warning.
        if ((App.getInstance().getRegionInfo() == null) ||
                (TextUtils.isEmpty(App.getInstance().getRegionInfo().getPhoneCode()))) {
            AppLog.warn("EmailCaptchaVerify", "phone code not init, use default: 86");
            return "86";
        }

        return App.getInstance().getRegionInfo().getPhoneCode();
    }
}
