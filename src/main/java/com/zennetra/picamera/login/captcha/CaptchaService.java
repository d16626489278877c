/*
 * Defines the code-based login flow for an account: check the account locally, check whether it is
 * registered, request a code, then log in with the account and the received code.
 */
package com.zennetra.picamera.login.captcha;

import io.reactivex.Observable;

import com.zennetra.picamera.login.model.ExpireTimeResponse;
import com.zennetra.picamera.skyhttp.BaseResponse;

public interface CaptchaService {
    Observable<ExpireTimeResponse> loginWithCode(String account, String captcha);

    Observable<BaseResponse> checkAccount(String account);

    Observable<ExpireTimeResponse> sendCode(String account);

    boolean isValidAccount(String account);
}
