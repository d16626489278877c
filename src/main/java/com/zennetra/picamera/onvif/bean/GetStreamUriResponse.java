/*
 * Result of a GetStreamUri call: the OnvifResponse status plus the media URI, which stays null
 * when the call fails.
 */
package com.zennetra.picamera.onvif.bean;

import androidx.annotation.NonNull;

/**
 * 响应消息（媒体流地址）
 */
public class GetStreamUriResponse extends OnvifResponse {
  private String url;

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  @NonNull
  @Override
  public String toString() {
    return "{success:" + isSuccess() + ", code:" + getCode() + ", url:" + url + "}";
  }
}
