/*
 * Carries the identity fields a device reports (maker, model, firmware, serial number and hardware
 * id) on top of the response status from OnvifResponse. It can be sent through a parcel and merged
 * into an existing instance with copy.
 */
package com.zennetra.picamera.onvif.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * 响应消息（设备信息）
 */
public class DeviceInformation extends OnvifResponse implements Parcelable {
  public static final Creator<DeviceInformation> CREATOR = new Creator<DeviceInformation>() {
    @Override
    public DeviceInformation createFromParcel(Parcel source) {
      return new DeviceInformation(source);
    }

    @Override
    public DeviceInformation[] newArray(int size) {
      return new DeviceInformation[size];
    }
  };
  private String manufacturer;
  private String model;
  private String firmwareVersion;
  private String serialNumber;
  private String hardwareId;

  public DeviceInformation() {
  }

  /**
   * Read order must match writeToParcel; only the five fields declared here are read from the
   * parcel, so the values behind isSuccess, getCode and getMessage are not taken from it.
   */
  protected DeviceInformation(Parcel in) {
    manufacturer = in.readString();
    model = in.readString();
    firmwareVersion = in.readString();
    serialNumber = in.readString();
    hardwareId = in.readString();
  }

  /**
   * Replaces the five identity fields with those of the argument and leaves the response status
   * untouched; a null argument leaves this object unchanged.
   */
  public void copy(DeviceInformation info) {
    if(info != null) {
      firmwareVersion = info.firmwareVersion;
      hardwareId = info.hardwareId;
      manufacturer = info.manufacturer;
      model = info.model;
      serialNumber = info.serialNumber;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * 固件版本
   */
  public String getFirmwareVersion() {
    return firmwareVersion;
  }

  /**
   * 设备硬件 ID
   */
  public String getHardwareId() {
    return hardwareId;
  }

  /**
   * 设备生产商
   */
  public String getManufacturer() {
    return manufacturer;
  }

  /**
   * 设备模型信息
   */
  public String getModel() {
    return model;
  }

  /**
   * 设备序列号
   */
  public String getSerialNumber() {
    return serialNumber;
  }

  public void setFirmwareVersion(String firmwareVersion) {
    this.firmwareVersion = firmwareVersion;
  }

  public void setHardwareId(String hardwareId) {
    this.hardwareId = hardwareId;
  }

  public void setManufacturer(String manufacturer) {
    this.manufacturer = manufacturer;
  }

  public void setModel(String model) {
    this.model = model;
  }

  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  /**
   * Reports the status values and all five identity fields on one brace-delimited line; a null
   * field prints as null.
   */
  @NonNull
  @Override
  public String toString() {
    return "{" +
        "success:" + isSuccess() +
        ", code:" + getCode() +
        ", message:" + getMessage() +
        ", manufacturer:" + manufacturer +
        ", model：" + model +
        ", firmwareVersion:" + firmwareVersion +
        ", serialNumber:" + serialNumber +
        ", hardwareId:" + hardwareId +
        "}";
  }

  /**
   * Writes nothing from the OnvifResponse part; keep this order in step with the Parcel
   * constructor.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(manufacturer);
    dest.writeString(model);
    dest.writeString(firmwareVersion);
    dest.writeString(serialNumber);
    dest.writeString(hardwareId);
  }
}
