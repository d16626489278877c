/*
 * Carries a DNS server and an Ethernet IP as strings under the keys Dns_Server and Eth_ip, which
 * are capitalised and underscored, unlike the other configs' lowercase keys.
 */
package com.zennetra.picamera.api.encoder;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class DnsConfig {
    @JCPSerializedName("Dns_Server")
    private String dnsServer;

    @JCPSerializedName("Eth_ip")
    private String ethIp;

    public String getDnsServer() {
        return dnsServer;
    }

    public String getEthIp() {
        return ethIp;
    }

    public void setDnsServer(String dnsServer) {
        this.dnsServer = dnsServer;
    }

    public void setEthIp(String ethIp) {
        this.ethIp = ethIp;
    }
}
