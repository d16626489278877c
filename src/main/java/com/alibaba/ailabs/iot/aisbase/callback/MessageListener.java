package com.alibaba.ailabs.iot.aisbase.callback;

/**
 * Receives messages as strings; this listener has no error callback.
 */
public interface MessageListener {

    /**
     * Callback when a message arrives.
     *
     * @param data message data
     */
    void onMessage(String data);

}
