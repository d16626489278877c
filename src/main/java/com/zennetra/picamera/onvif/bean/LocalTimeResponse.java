/*
 * Result of reading the device clock: the OnvifResponse status plus a timestamp in epoch
 * milliseconds, left at 0 when no time was read.
 */
package com.zennetra.picamera.onvif.bean;

import androidx.annotation.NonNull;

/**
 * 响应消息（设备 UTC 时间，毫秒）
 */
public class LocalTimeResponse extends OnvifResponse {
  private long timeStamp;

  public long getTimeStamp() {
    return timeStamp;
  }

  public void setTimeStamp(long timeStamp) {
    this.timeStamp = timeStamp;
  }

  @NonNull
  @Override
  public String toString() {
    return "{success:" + isSuccess() + ", code:" + getCode() + ", timeStamp:" + timeStamp + "}";
  }
}
