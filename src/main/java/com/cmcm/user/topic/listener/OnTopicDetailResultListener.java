/*
 * Callback contract through which an implementer receives one TopicVideoInfo.
 */
package com.cmcm.user.topic.listener;

import com.cmcm.user.topic.bean.TopicVideoInfo;

public interface OnTopicDetailResultListener {
    void onTopicVideoInfo(TopicVideoInfo topicVideoInfo);
}
