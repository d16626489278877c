/*
 * Extends the base device record with the network and firmware fields of a JCO device. Its parcel
 * layout is the base layout followed by five strings, and getDeviceType in the base class returns
 * PROTOCOL_JCO for it.
 */
package com.zennetra.picamera.onvif.bean;

import android.os.Parcel;

/**
 * JCO 协议设备信息
 */
public class JcoDevice extends BaseDevice {
  /**
   * Needed so that a parcelled JcoDevice comes back as a JcoDevice with its extra fields rather
   * than as a plain BaseDevice.
   */
  public static final Creator<JcoDevice> CREATOR = new Creator<JcoDevice>() {
    @Override
    public JcoDevice createFromParcel(Parcel in) {
      return new JcoDevice(in);
    }

    @Override
    public JcoDevice[] newArray(int size) {
      return new JcoDevice[size];
    }
  };
  private String firmwareVersion;
  private String gateway;
  private String id;
  private String model;
  private String subMask;

  public JcoDevice() {
  }

  /**
   * Reads the base fields, then the five JCO fields in the order writeToParcel writes them.
   */
  protected JcoDevice(Parcel in) {
    super(in);
    firmwareVersion = in.readString();
    gateway = in.readString();
    id = in.readString();
    model = in.readString();
    subMask = in.readString();
  }

  /**
   * Base fields are always copied; the five JCO fields are copied only when the argument is a
   * JcoDevice, so copying from another kind keeps this object's current JCO values.
   */
  @Override
  public void copy(BaseDevice device) {
    super.copy(device);
    if (device instanceof JcoDevice) {
      JcoDevice dst = (JcoDevice) device;
      this.firmwareVersion = dst.firmwareVersion;
      this.gateway = dst.gateway;
      this.id = dst.id;
      this.model = dst.model;
      this.subMask = dst.subMask;
    }
  }

  /**
   * 获取固件版本
   */
  public String getFirmwareVersion() {
    return firmwareVersion;
  }

  /**
   * 获取网关
   */
  public String getGateway() {
    return gateway;
  }

  /**
   * 获取设备 ID
   */
  public String getId() {
    return id;
  }

  /**
   * 获取模型型号
   */
  public String getModel() {
    return model;
  }

  /**
   * 获取子网掩码
   */
  public String getSubMask() {
    return subMask;
  }

  /**
   * 设置固件版本
   */
  public void setFirmwareVersion(String firmwareVersion) {
    this.firmwareVersion = firmwareVersion;
  }

  /**
   * 设置网关
   */
  public void setGateway(String gateway) {
    this.gateway = gateway;
  }

  /**
   * 设置设备 ID
   */
  public void setId(String id) {
    this.id = id;
  }

  /**
   * 设置模型型号
   */
  public void setModel(String model) {
    this.model = model;
  }

  /**
   * 设置子网掩码
   */
  public void setSubMask(String subMask) {
    this.subMask = subMask;
  }

  /**
   * Shows only the JCO fields; the address, credentials and flags from the base class are left
   * out.
   */
  @Override
  public String toString() {
    return "JcoDevice{" +
        "model='" + model + '\'' +
        ", id='" + id + '\'' +
        ", subMask='" + subMask + '\'' +
        ", gateway='" + gateway + '\'' +
        ", firmwareVersion='" + firmwareVersion + '\'' +
        '}';
  }

  /**
   * Base fields must go first because the Parcel constructor calls super(in) before it reads the
   * JCO strings.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(firmwareVersion);
    dest.writeString(gateway);
    dest.writeString(id);
    dest.writeString(model);
    dest.writeString(subMask);
  }
}
