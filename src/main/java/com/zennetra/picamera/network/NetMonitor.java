package com.zennetra.picamera.network;

/**
 * An interface which monitors the network connection state and reports to user
 * with onItemChanged() via ListRefreshCallback.
 */
interface NetMonitor {

    /**
     * invoke me to start monitoring.
     */
    void start();

    /**
     * invoke me to stop monitoring.
     */
    void stop();
}
