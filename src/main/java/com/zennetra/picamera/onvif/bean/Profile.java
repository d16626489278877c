/*
 * Immutable media profile, made of a token and a display name, that can travel in a Parcel;
 * writeToParcel and CREATOR must keep the same field order.
 */
package com.zennetra.picamera.onvif.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * 媒体配置文件（GetProfiles 中的一项）
 */
public class Profile implements Parcelable {
  public static final Creator<Profile> CREATOR = new Creator<Profile>() {
    @Override
    public Profile createFromParcel(Parcel source) {
      // Reads token and then name, in the order writeToParcel writes them; changing the order on
      // either side would swap the two fields.
      return new Profile(source.readString(), source.readString());
    }

    @Override
    public Profile[] newArray(int size) {
      return new Profile[size];
    }
  };
  /**
   * Either field may be null when the reply lacks a token attribute or a Name element.
   */
  private final String token;
  private final String name;

  public Profile(String token, String name) {
    this.token = token;
    this.name = name;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getName() {
    return name;
  }

  public String getToken() {
    return token;
  }

  @NonNull
  @Override
  public String toString() {
    return "{token:" + token + ", name:" + name + "}";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(token);
    dest.writeString(name);
  }
}
