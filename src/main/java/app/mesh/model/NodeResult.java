/*
 * Describes one node result: a nickname, an online flag, a MAC address and two nested blocks for
 * version strings and status readings. DeviceResponse reuses the same nested NodeStatus and
 * NodeVersion types, and ResultWrapper.ResultData.getNodes writes the nickname of the first node
 * in its list.
 */
package app.mesh.model;

public class NodeResult {
  /**
   * The only field here that another shown class overwrites: ResultData.getNodes sets it on the
   * first node from its deviceId.
   */
  private String nickname;
  private NodeStatus status;
  /**
   * Defaults to false, so a node is reported offline until set otherwise.
   */
  private boolean online;
  private String macAddress;
  private NodeVersion version;

  public NodeVersion getVersion() {
    return version;
  }

  public String getNickname() {
    return nickname;
  }

  public NodeStatus getStatus() {
    return status;
  }

  public String getMacAddress() {
    return macAddress;
  }

  public boolean isOnline() {
    return online;
  }

  public void setVersion(NodeVersion version) {
    this.version = version;
  }

  public void setOnline(boolean online) {
    this.online = online;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public void setStatus(NodeStatus status) {
    this.status = status;
  }

  public void setMacAddress(String macAddress) {
    this.macAddress = macAddress;
  }

  /**
   * Three version strings, each null until set; they are stored as given and never compared or
   * parsed here.
   */
  public static class NodeVersion {
    private String hardwareVersion;
    private String firmwareVersion;
    private String bootloaderVersion;

    public String getFirmwareVersion() {
      return firmwareVersion;
    }

    public String getBootloaderVersion() {
      return bootloaderVersion;
    }

    public String getHardwareVersion() {
      return hardwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
      this.firmwareVersion = firmwareVersion;
    }

    public void setBootloaderVersion(String bootloaderVersion) {
      this.bootloaderVersion = bootloaderVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
      this.hardwareVersion = hardwareVersion;
    }
  }

  /**
   * Status readings as primitive ints defaulting to 0, plus an error code string that stays null
   * when no error is set.
   */
  public static class NodeStatus {
    private int batteryLevel;
    private int voltage;
    private int temperature;
    private int brightness;
    private String errorCode;

    public int getBrightness() {
      return brightness;
    }

    public int getBatteryLevel() {
      return batteryLevel;
    }

    public String getErrorCode() {
      return errorCode;
    }

    public int getTemperature() {
      return temperature;
    }

    public int getVoltage() {
      return voltage;
    }

    public void setBrightness(int brightness) {
      this.brightness = brightness;
    }

    public void setBatteryLevel(int batteryLevel) {
      this.batteryLevel = batteryLevel;
    }

    public void setErrorCode(String errorCode) {
      this.errorCode = errorCode;
    }

    public void setTemperature(int temperature) {
      this.temperature = temperature;
    }

    public void setVoltage(int voltage) {
      this.voltage = voltage;
    }
  }
}
