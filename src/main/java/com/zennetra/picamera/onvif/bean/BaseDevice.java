/*
 * Holds the address, credentials, unique id and two status flags shared by every device kind, and
 * moves them across Android parcels. Subclasses extend the parcel by calling the base constructor
 * and writeToParcel first and then handling their own fields, so this field order is fixed for all
 * of them. Equality and hashing look only at the address, and the device kind is inferred from the
 * runtime class.
 */
package com.zennetra.picamera.onvif.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 基础设备描述信息
 */
public class BaseDevice implements Parcelable {
  /**
   * ONVIF 设备
   */
  public static final int PROTOCOL_ONVIF = 1;
  /**
   * JCO 设备
   */
  public static final int PROTOCOL_JCO = 2;

  /**
   * Rebuilds a plain BaseDevice; each subclass has its own CREATOR so that its extra fields are
   * read too.
   */
  public static final Creator<BaseDevice> CREATOR = new Creator<BaseDevice>() {
    @Override
    public BaseDevice createFromParcel(Parcel in) {
      return new BaseDevice(in);
    }

    @Override
    public BaseDevice[] newArray(int size) {
      return new BaseDevice[size];
    }
  };
  private String address;
  private String account;
  private String password;
  private String uuid;
  private boolean needAuth;
  private boolean isInfoReady;

  public BaseDevice() {
  }

  /**
   * Reads the fields in exactly the order writeToParcel writes them; each flag comes back as a
   * byte, and any non-zero value means true.
   */
  protected BaseDevice(Parcel in) {
    address = in.readString();
    account = in.readString();
    password = in.readString();
    uuid = in.readString();
    needAuth = in.readByte() != 0;
    isInfoReady = in.readByte() != 0;
  }

  /**
   * Overwrites all six fields of this object with those of the argument; a null argument throws
   * NullPointerException.
   */
  public void copy(BaseDevice dst) {
    this.account = dst.account;
    this.address = dst.address;
    this.isInfoReady = dst.isInfoReady;
    this.needAuth = dst.needAuth;
    this.password = dst.password;
    this.uuid = dst.uuid;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Two devices with the same address are equal even when their credentials, uuid or flags differ,
   * and a null address equals only another null address; the classes must match exactly, so a
   * JcoDevice never equals an OnvifDevice.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    BaseDevice device = (BaseDevice) o;
    return Objects.equals(address, device.address);
  }

  /**
   * 获取用户名
   */
  public String getAccount() {
    return account;
  }

  /**
   * 获取设备地址
   */
  public String getAddress() {
    return address;
  }

  /**
   * 获取设备类型
   */
  public int getDeviceType() {
    // Any object that is not a JcoDevice, including a plain BaseDevice, reports PROTOCOL_ONVIF.
    if (this instanceof JcoDevice) {
      return PROTOCOL_JCO;
    }
    return PROTOCOL_ONVIF;
  }

  /**
   * 获取密码
   */
  public String getPassword() {
    return password;
  }

  /**
   * 获取设备的唯一 ID
   */
  public String getUuid() {
    return uuid;
  }

  /**
   * Hashes only the address, which keeps it consistent with equals.
   */
  @Override
  public int hashCode() {
    return Objects.hash(address);
  }

  /**
   * 标识设备信息是否就绪
   * <p>
   * true 已就绪；false 未就绪
   */
  public boolean isInfoReady() {
    return isInfoReady;
  }

  /**
   * 标识设备是否需要鉴权
   * <p>
   * true 需要鉴权；false 不需要鉴权
   */
  public boolean isNeedAuth() {
    return needAuth;
  }

  /**
   * 设置用户名
   */
  public void setAccount(String account) {
    this.account = account;
  }

  /**
   * 设置设备地址
   */
  public void setAddress(String address) {
    this.address = address;
  }

  /**
   * 设置设备信息是否就绪
   *
   * @param isInfoReady true 已就绪；false 未就绪
   */
  public void setInfoReady(boolean isInfoReady) {
    this.isInfoReady = isInfoReady;
  }

  /**
   * 设置是否需要鉴权
   *
   * @param needAuth true 需要鉴权；false 不需要鉴权
   */
  public void setNeedAuth(boolean needAuth) {
    this.needAuth = needAuth;
  }

  /**
   * 设置密码
   */
  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * 设置唯一标识
   */
  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(address);
    dest.writeString(account);
    dest.writeString(password);
    dest.writeString(uuid);
    dest.writeByte((byte) (needAuth ? 1 : 0));
    dest.writeByte((byte) (isInfoReady ? 1 : 0));
  }
}
