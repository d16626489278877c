/*
 * Carries the per-device inputs for a provisioning request: MAC address, device name, an auth
 * code, a binding key, and retry and timeout counts. DeviceApi.batchUpdateDevices takes a list of
 * these.
 */
package app.mesh.model;

import java.io.Serializable;

public class ProvisionInfo implements Serializable {
  private String macAddress;
  /**
   * retryCount and timeout are primitive ints defaulting to 0; no unit or range is enforced here.
   */
  private int retryCount;
  private String authCode;
  private String bindingKey;
  private int timeout;
  private String deviceName;

  public String getAuthCode() {
    return authCode;
  }

  public int getTimeout() {
    return timeout;
  }

  public String getBindingKey() {
    return bindingKey;
  }

  public int getRetryCount() {
    return retryCount;
  }

  public String getMacAddress() {
    return macAddress;
  }

  public String getDeviceName() {
    return deviceName;
  }

  public void setAuthCode(String authCode) {
    this.authCode = authCode;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public void setBindingKey(String bindingKey) {
    this.bindingKey = bindingKey;
  }

  public void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }

  public void setMacAddress(String macAddress) {
    this.macAddress = macAddress;
  }

  public void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
  }

  /**
   * A static nested pair of key strings; it does not implement Serializable, and no ProvisionInfo
   * field refers to it, so it travels separately.
   */
  public static class KeyPair {
    private String publicKey;
    private String privateKey;

    public String getPublicKey() {
      return publicKey;
    }

    public String getPrivateKey() {
      return privateKey;
    }

    public void setPublicKey(String publicKey) {
      this.publicKey = publicKey;
    }

    public void setPrivateKey(String privateKey) {
      this.privateKey = privateKey;
    }
  }
}
