/*
 * Describes one product or device entry with identity strings, a model list, protocol and type
 * ints, room and group names, and bound and online flags. Primitive fields default to 0 or false,
 * and the model list stays null until set.
 */
package app.mesh.model;

import java.util.List;

public class ProductDetail {
  private String deviceId;
  /**
   * Stays null until setModelList is called, so callers must null-check before iterating.
   */
  private List<ModelConfig> modelList = null;
  private String productName;
  private String imageUrl;
  private int protocolVersion;
  private String firmwareVersion;
  private String macAddress;
  /**
   * bound and online are independent flags, both false until set; neither is derived from the
   * other.
   */
  private boolean bound;
  private String description;
  /**
   * Primitive int, so an unset reading is 0.
   */
  private int rssi;
  private String location;
  private int productType;
  private boolean online;
  private String groupName;
  private String roomName;

  public String getProductName() {
    return productName;
  }

  public int getProtocolVersion() {
    return protocolVersion;
  }

  public String getMacAddress() {
    return macAddress;
  }

  public String getLocation() {
    return location;
  }

  public String getRoomName() {
    return roomName;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getGroupName() {
    return groupName;
  }

  public Object getImageUrl() {
    return imageUrl;
  }

  public int getProductType() {
    return productType;
  }

  public String getDescription() {
    return description;
  }

  public String getFirmwareVersion() {
    return firmwareVersion;
  }

  public List<ModelConfig> getModelList() {
    return modelList;
  }

  public int getRssi() {
    return rssi;
  }

  public boolean isBound() {
    return bound;
  }

  public boolean isOnline() {
    return online;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }

  public void setProtocolVersion(int protocolVersion) {
    this.protocolVersion = protocolVersion;
  }

  public void setMacAddress(String macAddress) {
    this.macAddress = macAddress;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public void setRoomName(String roomName) {
    this.roomName = roomName;
  }

  public void setBound(boolean bound) {
    this.bound = bound;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public void setProductType(int productType) {
    this.productType = productType;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setFirmwareVersion(String firmwareVersion) {
    this.firmwareVersion = firmwareVersion;
  }

  public void setModelList(List<ModelConfig> modelList) {
    this.modelList = modelList;
  }

  public void setOnline(boolean online) {
    this.online = online;
  }

  public void setRssi(int rssi) {
    this.rssi = rssi;
  }
}
