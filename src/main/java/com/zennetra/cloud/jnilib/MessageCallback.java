package com.zennetra.cloud.jnilib;

/**
 * Receives the client's events. msgType 1 = connected, 10 = topic list subscribed (payload: the
 * topics), 1000 = a message arrived on topicName, 4000 = the connection is lost or refused.
 */
public abstract class MessageCallback {
    public abstract void onCallback(String topicName, String payload, int msgType);
}
