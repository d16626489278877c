/*
 * Plain data holder for a device description read from JSON: protocol, model names, network
 * address and port, sn, version and mac. Each field maps to a JSON key of the same name and has a
 * getter and a setter; toString is the only other behaviour.
 */
package com.zennetra.picamera.query;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class DeviceInfo2 {

    @SerializedName("protocol")
    private String protocol;

    @SerializedName("insideModel")
    private String insideModel;

    /**
     * An int, so it reads as 0 when the key is absent, where the string fields would be null.
     */
    @SerializedName("port")
    private int port;

    @SerializedName("ip")
    private String ip;

    @SerializedName("model")
    private String model;

    @SerializedName("sn")
    private String sn;

    @SerializedName("version")
    private String version;

    @SerializedName("mac")
    private String mac;

    public String getInsideModel() {
        return insideModel;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public String getModel() {
        return model;
    }

    public int getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getSn() {
        return sn;
    }

    public String getVersion() {
        return version;
    }

    public void setInsideModel(String insideModel) {
        this.insideModel = insideModel;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // The text is labelled DeviceInfo, not DeviceInfo2, and quotes each string field; a
        // missing one prints as 'null'.
        return "DeviceInfo{" +
                "protocol='" + protocol + '\'' +
                ", insideModel='" + insideModel + '\'' +
                ", port=" + port +
                ", ip='" + ip + '\'' +
                ", model='" + model + '\'' +
                ", sn='" + sn + '\'' +
                ", version='" + version + '\'' +
                ", mac='" + mac + '\'' +
                '}';
    }
}
