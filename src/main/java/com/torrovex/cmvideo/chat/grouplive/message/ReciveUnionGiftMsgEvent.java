/*
 * Event wrapper around one received union gift message's content.
 */
package com.torrovex.cmvideo.chat.grouplive.message;

import com.calvatra.immsgmodel.GiftMsgContent;

public class ReciveUnionGiftMsgEvent {
    public GiftMsgContent giftContent = null;
}
