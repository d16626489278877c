package com.alibaba.android.multiendinonebridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The bridge that shares mesh networks between ends: it keeps the options of each network, by its
 * formatted network key.
 */
public class IoTMultiendInOneBridge {
    private static final IoTMultiendInOneBridge INSTANCE = new IoTMultiendInOneBridge();

    private final Map<String, BridgeOptions> networks = new ConcurrentHashMap<>();

    public static IoTMultiendInOneBridge getInstance() {
        return INSTANCE;
    }

    public void updateMeshNetworkParameters(String networkKey, BridgeOptions options) {
        networks.put(networkKey, options);
    }
}
