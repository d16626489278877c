/*
 * Wraps a request body for DeviceApi.setUserProfile: a RequestPayload carrying a token, a method
 * name and a fastjson JSONObject of parameters. A nested ClientInfo describes the calling client,
 * with platform preset to "Android". All fields are set through setters, and the wrapper stores
 * and returns them unchanged.
 */
package app.mesh.model;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class ResponseWrapper {
  /**
   * Stays null until setData is called, so callers reading getData().getToken() must check for
   * null first.
   */
  private RequestPayload data;

  public RequestPayload getData() {
    return data;
  }

  public void setData(RequestPayload data) {
    this.data = data;
  }

  /**
   * Token, method and params travel together; params is a fastjson JSONObject, a map from string
   * keys to values.
   */
  public static class RequestPayload {
    private String token;
    private String method;
    /**
     * Returned by reference, so entries added through getParams change this payload.
     */
    private JSONObject params;

    public String getToken() {
      return token;
    }

    public String getMethod() {
      return method;
    }

    public JSONObject getParams() {
      return params;
    }

    public void setToken(String token) {
      this.token = token;
    }

    public void setMethod(String method) {
      this.method = method;
    }

    public void setParams(JSONObject params) {
      this.params = params;
    }

    /**
     * Describes the calling client with id, platform, versions, locale and two string lists; the
     * lists stay null until set.
     */
    public static class ClientInfo {
      private String clientId;
      /**
       * Preset at construction, so it reads "Android" unless setPlatform or deserialization
       * replaces it; with fastjson an absent key leaves the preset.
       */
      private String platform = "Android";
      private String appVersion;
      private String locale;
      private String osVersion;
      private List<String> supportedModels;
      private List<String> supportedFeatures;

      public List<String> getSupportedModels() {
        return supportedModels;
      }

      public String getClientId() {
        return clientId;
      }

      public List<String> getSupportedFeatures() {
        return supportedFeatures;
      }

      public String getPlatform() {
        return platform;
      }

      public String getAppVersion() {
        return appVersion;
      }

      public String getLocale() {
        return locale;
      }

      public String getOsVersion() {
        return osVersion;
      }

      public void setSupportedModels(List<String> supportedModels) {
        this.supportedModels = supportedModels;
      }

      public void setClientId(String clientId) {
        this.clientId = clientId;
      }

      public void setSupportedFeatures(List<String> supportedFeatures) {
        this.supportedFeatures = supportedFeatures;
      }

      public void setPlatform(String platform) {
        this.platform = platform;
      }

      public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
      }

      public void setLocale(String locale) {
        this.locale = locale;
      }

      public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
      }
    }
  }
}
