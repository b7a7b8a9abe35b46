package com.torrovex.cmvideo.chat.msgcontent;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

/**
 * Room notice that the constellation event changed; the room reloads the event's state when it
 * arrives, so only the raw text is kept.
 */
@CMMessageTag(value = "calvatra:constelevent")
public class ConstelEventMsgContent extends CMBaseMsgContent {

    private final String content;

    public ConstelEventMsgContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "ConstelEventMsgContent{content=" + content + '}';
    }
}
