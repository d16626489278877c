/*
 * Holds one table of mesh devices, by device id, shared by the whole process; callers read and
 * change the live concurrent map directly.
 */
package com.alibaba.ailabs.iot.mesh.network;

import java.util.concurrent.ConcurrentHashMap;

import app.mesh.model.ProductDetail;

/**
 * The devices of the mesh network, by device id.
 */
public class MeshNetworkManager {
    /**
     * Created when the class loads.
     */
    private static final MeshNetworkManager INSTANCE = new MeshNetworkManager();

    private final ConcurrentHashMap<String, ProductDetail> deviceMap = new ConcurrentHashMap<>();

    public static MeshNetworkManager getInstance() {
        return INSTANCE;
    }

    public ConcurrentHashMap<String, ProductDetail> getDeviceMap() {
        return deviceMap;
    }
}
