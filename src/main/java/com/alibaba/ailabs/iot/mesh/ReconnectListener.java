/*
 * Responds to a disconnect by scheduling a ReconnectTask on the connector's handler half a second
 * later. The task carries the device and parameters this listener was built with.
 */
package com.alibaba.ailabs.iot.mesh;

import com.alibaba.ailabs.iot.mesh.model.MeshDevice;
import common.android.core.util.log.Logger;

import java.util.Map;

class ReconnectListener implements MeshService.DisconnectListener {
    final DeviceConnector connector;
    final MeshDevice device;
    final Map params;

    ReconnectListener(DeviceConnector connector, MeshDevice device, Map params) {
        this.connector = connector;
        this.device = device;
        this.params = params;
    }

    @Override
    public void onDisconnected() {
        Logger.log(DeviceConnector.TAG, "onDisconnected, start connect device");
        // The delay is 500 milliseconds. Each disconnect posts a new task, so repeated disconnects
        // queue repeated attempts.
        connector.handler.postDelayed(new ReconnectTask(this),500);
    }
}
