package com.alibaba.ailabs.iot.mesh.model;

/**
 * A mesh node reached over BLE, known by its Bluetooth address.
 */
public class MeshDevice {
    private final String address;

    public MeshDevice(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
