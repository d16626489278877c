/*
 * Adds intermediate progress events with a message and data to result callbacks.
 */
package com.alibaba.ailabs.iot.aisbase.callback;

public interface EventCallback<T> extends ResultCallback<T> {
    void onEvent(int progress, String message, Object data);
}
