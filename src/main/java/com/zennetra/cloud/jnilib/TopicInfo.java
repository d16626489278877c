/*
 * One topic filter with its QoS; unsubscribing reads only the topic.
 */
package com.zennetra.cloud.jnilib;

public class TopicInfo {
    int qosLevel;
    String subTopic;

    public void setQosLevel(int qosLevel) {
        this.qosLevel = qosLevel;
    }

    public void setSubTopic(String subTopic) {
        this.subTopic = subTopic;
    }
}
