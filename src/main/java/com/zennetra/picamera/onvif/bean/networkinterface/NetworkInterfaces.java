/*
 * Pairs a count with one NetworkInterface reference on top of the OnvifResponse fields.
 */
package com.zennetra.picamera.onvif.bean.networkinterface;

import com.zennetra.picamera.onvif.bean.OnvifResponse;

public class NetworkInterfaces extends OnvifResponse {

    /**
     * Set independently of networkInterface, so nothing keeps the two consistent.
     */
    private int size;
    private NetworkInterface networkInterface;

    public NetworkInterface getNetworkInterface() {
        return networkInterface;
    }

    public int getSize() {
        return size;
    }

    public void setNetworkInterface(NetworkInterface networkInterface) {
        this.networkInterface = networkInterface;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public String toString() {
        // Embeds networkInterface's own toString, or null when unset.
        return "NetworkInterfaces{" +
                "size=" + size +
                ", networkInterface=" + networkInterface +
                '}';
    }
}
