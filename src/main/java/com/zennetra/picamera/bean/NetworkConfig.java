/*
 * Holds a device's network setup description as Gson maps it from JSON keys such as
 * "network_capability" and "qrcode_config_timeout". It also holds the image references used during
 * setup. The capability list is the only input to the supports* checks. Each check looks for the
 * exact capability strings declared as constants here. Every other member only stores and returns
 * its value.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NetworkConfig {

    /**
     * supportsWired looks only for WIRED. ETHERNET is declared but no method in this class tests
     * for it.
     */
    public static final String WIRED = "Wired";
    public static final String ETHERNET = "Ethernet";

    /**
     * These are matched with List.contains, so a capability entry must equal the constant exactly,
     * including case. For example, "wifi5g" does not count as WIFI_5G.
     */
    public static final String WIFI_2_4G = "Wifi2.4G";
    public static final String WIFI_5G = "Wifi5G";
    public static final String CELLULAR = "Cellular";

    @SerializedName("ver")
    private String ver;

    @SerializedName("default_network_config_mode")
    private String defaultNetworkConfigMode;

    @SerializedName("device_network_type")
    private String deviceNetworkType;

    /**
     * A missing key leaves this at 0, because Gson keeps the default value of a field it finds no
     * JSON for.
     */
    @SerializedName("qrcode_config_timeout")
    private int qrcodeConfigTimeout;

    @SerializedName("camera_reset_image")
    private String cameraResetImage;

    @SerializedName("soundwave_wifi_config_image")
    private String soundwaveWifiConfigImage;

    @SerializedName("qrcode_wifi_config_image")
    private String qrcodeWifiConfigImage;

    @SerializedName("camera_status_light_image")
    private String cameraStatusLightImage;

    /**
     * This is null when the JSON lacks the key, so each supports* check tests for null before
     * calling contains.
     */
    @SerializedName("network_capability")
    private List<String> networkCapability;

    @SerializedName("network_config_mode")
    private List<String> networkConfigMode;


    public String getCameraResetImage() {
        return cameraResetImage;
    }

    public String getCameraStatusLightImage() {
        return cameraStatusLightImage;
    }

    public String getDefaultNetworkConfigMode() {
        return defaultNetworkConfigMode;
    }

    public String getDeviceNetworkType() {
        return deviceNetworkType;
    }

    public List<String> getNetworkCapability() {
        return networkCapability;
    }

    public List<String> getNetworkConfigMode() {
        return networkConfigMode;
    }

    public int getQrcodeConfigTimeout() {
        return qrcodeConfigTimeout;
    }

    public String getQrcodeWifiConfigImage() {
        return qrcodeWifiConfigImage;
    }

    public String getSoundwaveWifiConfigImage() {
        return soundwaveWifiConfigImage;
    }

    public String getVer() {
        return ver;
    }

    /**
     * Returns false when the list is null. For example, ["Wifi2.4G"] gives false and ["Wifi2.4G",
     * "Wifi5G"] gives true.
     */
    public boolean supportsWifi5G() {
        return (networkCapability != null) && networkCapability.contains(NetworkConfig.WIFI_5G);
    }

    /**
     * Returns true if either band is listed. ["Wifi5G"] gives true, ["Wired"] gives false, and a
     * null list gives false.
     */
    public boolean supportsWifi() {
        return (networkCapability != null) && (
                networkCapability.contains(NetworkConfig.WIFI_2_4G)
                        || networkCapability.contains(NetworkConfig.WIFI_5G));
    }

    /**
     * Returns true only for the exact string "Wired". A list holding just "Ethernet" gives false.
     */
    public boolean supportsWired() {
        return (networkCapability != null) && networkCapability.contains(NetworkConfig.WIRED) ;
    }

    public void setCameraResetImage(String cameraResetImage) {
        this.cameraResetImage = cameraResetImage;
    }

    public void setCameraStatusLightImage(String cameraStatusLightImage) {
        this.cameraStatusLightImage = cameraStatusLightImage;
    }

    public void setDefaultNetworkConfigMode(String defaultNetworkConfigMode) {
        this.defaultNetworkConfigMode = defaultNetworkConfigMode;
    }

    public void setDeviceNetworkType(String deviceNetworkType) {
        this.deviceNetworkType = deviceNetworkType;
    }

    public void setNetworkCapability(List<String> networkCapability) {
        this.networkCapability = networkCapability;
    }

    public void setNetworkConfigMode(List<String> networkConfigMode) {
        this.networkConfigMode = networkConfigMode;
    }

    public void setQrcodeConfigTimeout(int qrcodeConfigTimeout) {
        this.qrcodeConfigTimeout = qrcodeConfigTimeout;
    }

    public void setQrcodeWifiConfigImage(String qrcodeWifiConfigImage) {
        this.qrcodeWifiConfigImage = qrcodeWifiConfigImage;
    }

    public void setSoundwaveWifiConfigImage(String soundwaveWifiConfigImage) {
        this.soundwaveWifiConfigImage = soundwaveWifiConfigImage;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    /**
     * The lists are printed through their own toString, and a null list prints as "null".
     */
    @Override
    public String toString() {
        return "NetworkConfig{" +
                "ver='" + ver + '\'' +
                ", defaultNetworkConfigMode='" + defaultNetworkConfigMode + '\'' +
                ", deviceNetworkType='" + deviceNetworkType + '\'' +
                ", qrcodeConfigTimeout=" + qrcodeConfigTimeout +
                ", cameraResetImage='" + cameraResetImage + '\'' +
                ", soundwaveWifiConfigImage='" + soundwaveWifiConfigImage + '\'' +
                ", qrcodeWifiConfigImage='" + qrcodeWifiConfigImage + '\'' +
                ", cameraStatusLightImage='" + cameraStatusLightImage + '\'' +
                ", networkCapability=" + networkCapability +
                ", networkConfigMode=" + networkConfigMode +
                '}';
    }
}
