/*
 * Shared outcome of an ONVIF call: a success flag, a status code and a message. OnvifUtils.call
 * fills it in, and result types extend it to add their parsed fields.
 */
package com.zennetra.picamera.onvif.bean;

/**
 * 响应消息基类：ONVIF 请求的结果（HTTP 状态码、SOAP Fault 原因）
 */
public class OnvifResponse {
  /**
   * 鉴权失败（HTTP 401 或 SOAP Fault ter:NotAuthorized）
   */
  public static final int CODE_AUTH_ERROR = 401;
  /**
   * Defaults to false, so a response that was never passed to a call reads as failed.
   */
  private boolean success;
  private int code;
  private String message;

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public boolean isAuthError() {
    return code == CODE_AUTH_ERROR;
  }

  public boolean isSuccess() {
    return success;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }
}
