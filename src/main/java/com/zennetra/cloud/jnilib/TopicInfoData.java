/*
 * Holds the topic list that mqttClientSubTopic and mqttClientUnSubTopic walk in order, stopping at
 * the first failure.
 */
package com.zennetra.cloud.jnilib;

import java.util.List;

public class TopicInfoData {
    List<TopicInfo> topicInfo;
    int topicNum;

    public void setTopicInfo(List<TopicInfo> topicInfo) {
        this.topicInfo = topicInfo;
    }

    public void setTopicNum(int topicNum) {
        this.topicNum = topicNum;
    }
}
