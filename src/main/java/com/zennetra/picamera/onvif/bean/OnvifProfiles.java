/*
 * Holds the media profile list a device returns, alongside the response status inherited from
 * OnvifResponse.
 */
package com.zennetra.picamera.onvif.bean;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

/**
 * 获取设备的配置文件列表
 */
public class OnvifProfiles extends OnvifResponse {
  private List<Profile> profileList;

  public List<Profile> getProfileList() {
    return profileList;
  }

  public void setProfileList(List<Profile> profileList) {
    this.profileList = profileList;
  }

  /**
   * A null list prints as null; otherwise each Profile is rendered through its own toString.
   */
  @NonNull
  @Override
  public String toString() {
    String tmp = "null";
    if(profileList != null) {
      tmp = Arrays.toString(profileList.toArray());
    }
    return "{" +
        "success:" + isSuccess() +
        ", code:" + getCode() +
        ", message:" + getMessage() +
        ", profileList:" + tmp +
        '}';
  }
}
