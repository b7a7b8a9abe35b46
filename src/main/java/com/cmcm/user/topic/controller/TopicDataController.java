/*
 * Static entry points for topic network requests. Each method builds one request message, attaches
 * the caller's callback and hands it to the shared HttpManager instance. Results reach the caller
 * only through that callback, and no state is kept between calls.
 */
package com.cmcm.user.topic.controller;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.user.topic.message.TopicDetailVideoListMessage;
import com.cmcm.user.topic.message.TopicFlowMessage;
import com.cmcm.user.topic.message.TopicFollowVideoListMessage;
import com.cmcm.user.topic.message.TopicItemListMessage;
import com.cmcm.user.topic.message.TopicSubscribeMessage;

public class TopicDataController {

    public static void fetchDetailVideoList(int type, String topicid, int offset, AsyncActionCallback cb){
        TopicDetailVideoListMessage msg = new TopicDetailVideoListMessage(type, topicid, offset, cb);
        HttpManager.getInstance().send(msg);
    }

    /**
     * The action value is passed through unchanged to the subscribe message.
     */
    public static void subscribeTopic(String topicName, final int action, AsyncActionCallback cb) {

        TopicSubscribeMessage msg = new TopicSubscribeMessage(topicName,action,cb);
        HttpManager.getInstance().send(msg);

    }
    /**
     * Offset goes in the constructor, but the session tag is set separately and must be in place
     * before the message is sent.
     */
    public static void fetchTopicFlow(int offset, String sessionTag, AsyncActionCallback cb) {
        TopicFlowMessage msg = new TopicFlowMessage(offset, cb);
        msg.setSessionTag(sessionTag);
        HttpManager.getInstance().send(msg);
    }

    public static void fetchTopicItemList(AsyncActionCallback cb) {
        TopicItemListMessage listMessage = new TopicItemListMessage(cb);
        HttpManager.getInstance().send(listMessage);
    }

    /**
     * The signalNum argument is used as the message's session tag.
     */
    public static void fetchFollowVideoList(String signalNum, AsyncActionCallback cb){
        TopicFollowVideoListMessage msg = new TopicFollowVideoListMessage(cb);
        msg.setSessionTag(signalNum);
        HttpManager.getInstance().send(msg);
    }

}
