/*
 * Gson model of the login-mode reply; loginMode holds the login_mode string and is null when the
 * key is absent.
 */
package com.zennetra.picamera.onvif.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.config.BaseResponse;

/**
 * SK_SETTING_GET_LOGINMODE 的应答："1" 开启登录密码，"0" 关闭
 */
public class LoginModeResponse extends BaseResponse {
  @SerializedName("login_mode")
  private String loginMode;

  public String getLoginMode() {
    return loginMode;
  }
}
