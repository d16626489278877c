/*
 * Listener with two hooks: message text for a topic, and a status code for a topic.
 */
package com.alibaba.android.multiendinonebridge;

public interface MessageCallback2 {
    void onMessage(String topic, String message);

    void onStatus(int code, String topic);
}
