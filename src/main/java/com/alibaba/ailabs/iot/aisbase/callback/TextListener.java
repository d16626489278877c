package com.alibaba.ailabs.iot.aisbase.callback;

/**
 * Single-method listener for string payloads, so it is usable as a lambda.
 */
public interface TextListener {

    /**
     * Callback when text data arrives
     *
     * @param data string content
     */
    void onText(String data);
}
