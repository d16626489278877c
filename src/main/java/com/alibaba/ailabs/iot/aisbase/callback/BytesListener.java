package com.alibaba.ailabs.iot.aisbase.callback;

/**
 * Notify data arrives apart from plain data; onError carries no detail about the failure.
 */
public interface BytesListener {

    /**
     * Callback when binary data (byte[]) arrives
     *
     * @param bytes binary data
     */
    void onData(byte[] bytes);

    /**
     * Called on error
     */
    void onError();

    /**
     * Received notify data
     * @param bytes binary data
     */
    void onNotify(byte[] bytes);
}
