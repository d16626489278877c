/*
 * Bundles a DeviceConfig, a request id, a version block, a status block, an untyped payload and a
 * message. The version and status types are the nested classes of NodeResult, so changes to those
 * classes affect this response too.
 */
package app.mesh.model;

import app.mesh.model.NodeResult.NodeStatus;
import app.mesh.model.NodeResult.NodeVersion;

public class DeviceResponse {
  private DeviceConfig config;
  private String requestId;
  private NodeVersion version;
  /**
   * Declared Object, so callers must check the runtime type before casting.
   */
  private Object payload;
  private NodeStatus status;
  /**
   * Starts null; it stays null unless setMessage or deserialization supplies a value.
   */
  private String message = null;

  public NodeVersion getVersion() {
    return version;
  }

  public DeviceConfig getConfig() {
    return config;
  }

  public NodeStatus getStatus() {
    return status;
  }

  public String getRequestId() {
    return requestId;
  }

  public Object getPayload() {
    return payload;
  }

  public String getMessage() {
    return message;
  }

  public void setVersion(NodeVersion version) {
    this.version = version;
  }

  public void setConfig(DeviceConfig config) {
    this.config = config;
  }

  public void setStatus(NodeStatus status) {
    this.status = status;
  }

  public void setRequestId(String requestId) {
    this.requestId = requestId;
  }

  public void setPayload(Object payload) {
    this.payload = payload;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
