package com.zennetra.picamera.onvif.bean.networkinterface;

/**
 * One ONVIF network interface: its token, link info and IPv4 settings.
 */
public class NetworkInterface {
    private String token;
    private NetworkInterfaceInfo info;
    private IPv4NetworkInterface ipv4;

    @Override
    public String toString() {
        return "NetworkInterface{token='" + token + "', info=" + info + ", ipv4=" + ipv4 + '}';
    }
}
