/*
 * A one-method callback that delivers an int status and a string payload.
 */
package com.alibaba.ailabs.iot.mesh;

/**
 * 监听状态的回调
 */
public interface StatusListener {

    void onStatus(int status, String data);

}
