/*
 * Describes one network interface by its name, hardware address and MTU. There is no validation.
 * The name and address stay null and mtu stays 0 until set.
 */
package com.zennetra.picamera.onvif.bean.networkinterface;

public class NetworkInterfaceInfo {
    private String name;
    private String hwAddress;
    private int mtu;

    public String getHwAddress() {
        return hwAddress;
    }

    public int getMtu() {
        return mtu;
    }

    public String getName() {
        return name;
    }

    public void setHwAddress(String hwAddress) {
        this.hwAddress = hwAddress;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Null strings print as the text null inside the quotes. For example, name eth0 with no
        // address and mtu 1500 gives NetworkInterfaceInfo{name='eth0', hwAddress='null',
        // mtu=1500}.
        return "NetworkInterfaceInfo{" +
                "name='" + name + '\'' +
                ", hwAddress='" + hwAddress + '\'' +
                ", mtu=" + mtu +
                '}';
    }
}
