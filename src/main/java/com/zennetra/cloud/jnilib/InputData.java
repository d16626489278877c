package com.zennetra.cloud.jnilib;

/**
 * What the caller hands to MqttHelper: the client's identity (deviceKey is the MQTT user name,
 * deviceSecret its password), the keep-alive in ms, the TLS files and the data of the next
 * publish, subscribe or unsubscribe.
 */
public class InputData {
    public String deviceKey;
    public String deviceSecret;
    public String domainName;
    public String productKey;
    public String appName;
    public String clientId;
    public int userKeepAliveInterval;
    String crtPath;
    String keyPath;
    String trustStorePath;
    PublishData pubData;
    TopicInfoData subData;
    TopicInfoData unSubData;

    public void setCrtPath(String crtPath) {
        this.crtPath = crtPath;
    }

    public void setKeyPath(String keyPath) {
        this.keyPath = keyPath;
    }

    public void setTrustStorePath(String trustStorePath) {
        this.trustStorePath = trustStorePath;
    }

    public void setPubData(PublishData pubData) {
        this.pubData = pubData;
    }

    public void setSubData(TopicInfoData subData) {
        this.subData = subData;
    }

    public void setUnSubData(TopicInfoData unSubData) {
        this.unSubData = unSubData;
    }
}
