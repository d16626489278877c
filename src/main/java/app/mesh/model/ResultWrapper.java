/*
 * Wraps a ResultData holding a device id, a success flag, an error message and a list of
 * NodeResult. Reading the list through getNodes also stamps the device id onto the first node.
 */
package app.mesh.model;

import java.io.Serializable;
import java.util.List;

public class ResultWrapper {
  private ResultData data;

  public ResultData getData() {
    return data;
  }

  public void setData(ResultData data) {
    this.data = data;
  }

  /**
   * For Java serialization of ResultData to succeed, every object in the nodes list must itself be
   * serializable at run time.
   */
  public static class ResultData implements Serializable {
    private String deviceId;
    private boolean success;
    private String errorMessage;
    private List<NodeResult> nodes;

    public String getDeviceId() {
      return deviceId;
    }

    public String getErrorMessage() {
      return errorMessage;
    }

    // The first node takes the device id as its nickname.
    public List<NodeResult> getNodes() {
      // Runs on every call, so the first node's nickname is overwritten each time, with null if
      // deviceId is unset; e.g. nodes [a, b] with deviceId "d1" leaves a.nickname "d1" and b
      // untouched. A null or empty list is returned unchanged.
      if (nodes != null && nodes.size() > 0) {
        nodes.get(0).setNickname(deviceId);
      }
      // Returns the stored list itself, not a copy, so caller edits affect this object.
      return nodes;
    }

    public boolean isSuccess() {
      return success;
    }

    public void setDeviceId(String deviceId) {
      this.deviceId = deviceId;
    }

    public void setErrorMessage(String errorMessage) {
      this.errorMessage = errorMessage;
    }

    public void setSuccess(boolean success) {
      this.success = success;
    }

    public void setNodes(List<NodeResult> nodes) {
      this.nodes = nodes;
    }
  }
}
