/*
 * Carries a topic id and its integer subscribe state as public fields set once by the constructor.
 */
package com.cmcm.user.topic.event;

/**
 * 话题订阅状态变化通知
 */
public class TopicSubscribeEvent {
    public TopicSubscribeEvent(String topicId, int subscribeState) {
        this.topicId = topicId;
        this.subscribeState = subscribeState;
    }

    public String topicId;
    public int subscribeState;
}
