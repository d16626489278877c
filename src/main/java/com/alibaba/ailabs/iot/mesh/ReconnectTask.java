/*
 * Makes one reconnect attempt using the connector, device and parameters held by its
 * ReconnectListener.
 */
package com.alibaba.ailabs.iot.mesh;

class ReconnectTask implements Runnable {
    final ReconnectListener listener;

    ReconnectTask(ReconnectListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Skips the attempt if the manager is gone, leaving the reconnecting flag untouched.
        if (listener.connector.connectionManager == null) {
            return;
        }
        listener.connector.connectionManager.connect(listener.device, false, listener.params);
        // The flag is set after connect is called and before resume.
        listener.connector.reconnecting = true;
        listener.connector.connectionManager.resume(listener.device.getAddress());
    }
}
