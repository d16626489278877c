/*
 * Delegates every CaptchaService call to a phone or email implementation that is picked at
 * construction and can be changed at runtime through switchToEmail and switchToPhone. Each switch
 * sets mode and replaces the delegate with a new instance, so isEmailMode and isPhoneMode stay in
 * step with the delegate. emailRequested records only the constructor's choice and is left
 * unchanged by later switches.
 */
package com.zennetra.picamera.login.captcha;

import io.reactivex.Observable;

import com.zennetra.picamera.login.model.ExpireTimeResponse;
import com.zennetra.picamera.skyhttp.BaseResponse;

public class SwitchableCaptchaService implements CaptchaService {
    /**
     * Never null after construction, because the constructor always calls one of the switch
     * methods.
     */
    private CaptchaService service;
    private int PHONE_MODE = 0;
    private int EMAIL_MODE = 1;
    private boolean emailRequested = false;
    private int mode = PHONE_MODE;

    public SwitchableCaptchaService(boolean requestedEmail) {
        emailRequested = requestedEmail;
        if (emailRequested) {
            switchToEmail();
        }
        else {
            switchToPhone();
        }
    }

    @Override
    public Observable<ExpireTimeResponse> loginWithCode(String account, String captcha) {
        return service.loginWithCode(account, captcha);
    }

    @Override
    public Observable<BaseResponse> checkAccount(String account) {
        return service.checkAccount(account);
    }

    @Override
    public Observable<ExpireTimeResponse> sendCode(String account) {
        return service.sendCode(account);
    }

    @Override
    public boolean isValidAccount(String account) {
        return service.isValidAccount(account);
    }

    public boolean isEmailMode() {
        return mode == EMAIL_MODE;
    }

    public boolean isPhoneMode() {
        return mode == PHONE_MODE;
    }

    /**
     * Calling this in email mode still creates a fresh EmailCaptchaService; the delegates keep no
     * fields, so nothing is lost.
     */
    public void switchToEmail() {
        mode = EMAIL_MODE;
        service = new EmailCaptchaService();
    }

    public void switchToPhone() {
        mode = PHONE_MODE;
        service = new PhoneCaptchaService();
    }

    public boolean isEmailRequested() {
        return emailRequested;
    }
}
