/*
 * Holds a device's descriptive strings plus an int signal reading as a bean with getters and
 * setters. Values are stored exactly as given, with no format checks on the MAC address or serial
 * number.
 */
package app.mesh.model;

public class DeviceDetail {
  private String productKey;
  private String serialNumber;
  private String macAddress;
  /**
   * Primitive int, so an unset reading is 0 and cannot be told apart from a real 0.
   */
  private int rssi;
  private String deviceModel;
  private String firmwareVersion;
  private String deviceType;
  private String location;
  private String ownerId;

  /**
   * Getters return the stored reference directly; unset strings come back null.
   */
  public String getFirmwareVersion() {
    return firmwareVersion;
  }

  public String getLocation() {
    return location;
  }

  public String getDeviceType() {
    return deviceType;
  }

  public String getMacAddress() {
    return macAddress;
  }

  public String getDeviceModel() {
    return deviceModel;
  }

  public String getOwnerId() {
    return ownerId;
  }

  public int getRssi() {
    return rssi;
  }

  public String getProductKey() {
    return productKey;
  }

  public String getSerialNumber() {
    return serialNumber;
  }

  public void setFirmwareVersion(String firmwareVersion) {
    this.firmwareVersion = firmwareVersion;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public void setDeviceType(String deviceType) {
    this.deviceType = deviceType;
  }

  public void setMacAddress(String macAddress) {
    this.macAddress = macAddress;
  }

  public void setDeviceModel(String deviceModel) {
    this.deviceModel = deviceModel;
  }

  public void setOwnerId(String ownerId) {
    this.ownerId = ownerId;
  }

  /**
   * No bounds are applied, so negative readings are stored as they are.
   */
  public void setRssi(int rssi) {
    this.rssi = rssi;
  }

  public void setProductKey(String productKey) {
    this.productKey = productKey;
  }

  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }
}
