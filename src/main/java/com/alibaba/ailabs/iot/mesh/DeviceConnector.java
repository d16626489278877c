package com.alibaba.ailabs.iot.mesh;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.ailabs.iot.mesh.model.MeshDevice;

import java.util.Map;

/**
 * Connects mesh devices through the BLE connection manager it is given (the radio side) and
 * reconnects them on its main-thread handler.
 */
public class DeviceConnector {
    static final String TAG = "BleMeshDeviceConnector";

    /** The radio side: opens a link to a device and resumes its traffic. */
    public interface ConnectionManager {
        void connect(MeshDevice device, boolean autoConnect, Map params);

        void resume(String address);
    }

    final Handler handler = new Handler(Looper.getMainLooper());
    ConnectionManager connectionManager;
    volatile boolean reconnecting;

    public DeviceConnector(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }
}
