/*
 * Holds a firmware version string plus build and protocol numbers. The ints default to 0, so an
 * unset value reads as 0.
 */
package app.mesh.model;

import java.io.Serializable;

public class VersionInfo implements Serializable {
  /**
   * Stored as a plain int; nothing here orders or compares versions.
   */
  private int buildNumber;
  private String firmwareVersion;
  private int protocolVersion;

  public String getFirmwareVersion() {
    return firmwareVersion;
  }

  public int getProtocolVersion() {
    return protocolVersion;
  }

  public int getBuildNumber() {
    return buildNumber;
  }

  public void setFirmwareVersion(String firmwareVersion) {
    this.firmwareVersion = firmwareVersion;
  }

  public void setProtocolVersion(int protocolVersion) {
    this.protocolVersion = protocolVersion;
  }

  public void setBuildNumber(int buildNumber) {
    this.buildNumber = buildNumber;
  }
}
