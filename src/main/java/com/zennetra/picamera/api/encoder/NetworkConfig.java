/*
 * Carries an Ethernet network setup: DNS, gateway, IP, MAC and mask as strings, plus the ethdhcp
 * and ipadaen ints and a nic string, each bound through JCPSerializedName.
 */
package com.zennetra.picamera.api.encoder;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class NetworkConfig {
    /**
     * Address fields are plain strings with no format check, so any text is stored and returned
     * unchanged; each is null until set.
     */
    @JCPSerializedName("dns")
    private String dns;
    /**
     * ethDhcp and ipAutoEnable are ints rather than booleans, and they read 0 until set.
     */
    @JCPSerializedName("ethdhcp")
    private int ethDhcp;
    @JCPSerializedName("ethgw")
    private String ethGateway;
    @JCPSerializedName("ethip")
    private String ethIp;
    @JCPSerializedName("ethmac")
    private String ethMac;
    @JCPSerializedName("ethmask")
    private String ethMask;
    @JCPSerializedName("ipadaen")
    private int ipAutoEnable;
    /**
     * nic is a free string, and nothing in this class ties it to the other fields.
     */
    @JCPSerializedName("nic")
    private String nic;

    public String getDns() {
        return dns;
    }

    public int getEthDhcp() {
        return ethDhcp;
    }

    public String getEthGateway() {
        return ethGateway;
    }

    public String getEthIp() {
        return ethIp;
    }

    public String getEthMac() {
        return ethMac;
    }

    public String getEthMask() {
        return ethMask;
    }

    public int getIpAutoEnable() {
        return ipAutoEnable;
    }

    public String getNic() {
        return nic;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public void setEthDhcp(int ethDhcp) {
        this.ethDhcp = ethDhcp;
    }

    public void setEthGateway(String ethGateway) {
        this.ethGateway = ethGateway;
    }

    public void setEthIp(String ethIp) {
        this.ethIp = ethIp;
    }

    public void setEthMac(String ethMac) {
        this.ethMac = ethMac;
    }

    public void setEthMask(String ethMask) {
        this.ethMask = ethMask;
    }

    public void setIpAutoEnable(int ipAutoEnable) {
        this.ipAutoEnable = ipAutoEnable;
    }

    public void setNic(String nic) {
        this.nic = nic;
    }
}
