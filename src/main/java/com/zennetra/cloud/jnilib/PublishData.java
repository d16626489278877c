/*
 * Holds one publish for mqttClientPublishTopic: the topic, content sent as UTF-8, and a QoS passed
 * to Paho as given.
 */
package com.zennetra.cloud.jnilib;

public class PublishData {
    int dupFlag;
    int qosLevel;
    /**
     * Any nonzero value publishes as retained.
     */
    int retain;
    String publishTopic;
    String publishContent;

    public void setDupFlag(int dupFlag) {
        this.dupFlag = dupFlag;
    }

    public void setQosLevel(int qosLevel) {
        this.qosLevel = qosLevel;
    }

    public void setRetain(int retain) {
        this.retain = retain;
    }

    public void setPublishTopic(String publishTopic) {
        this.publishTopic = publishTopic;
    }

    public void setPublishContent(String publishContent) {
        this.publishContent = publishContent;
    }
}
