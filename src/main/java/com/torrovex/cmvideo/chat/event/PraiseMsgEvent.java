/*
 * Event for a praise message, holding the room id and message content, with type 0.
 */
package com.torrovex.cmvideo.chat.event;

import io.rong.imlib.model.MessageContent;

public class PraiseMsgEvent extends BaseEvent {
    public MessageContent message;
    private String roomId;

    public PraiseMsgEvent(String roomId, MessageContent message) {
        super(0);
        this.roomId = roomId;
        this.message = message;
    }
}
