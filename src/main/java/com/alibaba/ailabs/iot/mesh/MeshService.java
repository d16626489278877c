package com.alibaba.ailabs.iot.mesh;

/**
 * Callbacks of the mesh BLE service.
 */
public interface MeshService {

    interface DisconnectListener {
        void onDisconnected();
    }
}
