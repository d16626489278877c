/*
 * Callbacks a listener implements to receive connection, topic list, payload, message and error
 * events.
 */
package app.cloud.mqtt;

public interface MessageListener {
    void onMessage(int msgType, String topic, String payload);
    void onPayload(String payload);
    void onTopicList(String appName);
    void onConnected(String appName);
    void onError(int errCode, String s, String s1);
}
