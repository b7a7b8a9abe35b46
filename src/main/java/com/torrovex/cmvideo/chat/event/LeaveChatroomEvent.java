/*
 * Event for leaving a chatroom, holding the room id and message content, with type 0.
 */
package com.torrovex.cmvideo.chat.event;

import io.rong.imlib.model.MessageContent;

public class LeaveChatroomEvent extends BaseEvent {
    public MessageContent message;
    private String roomId;

    public LeaveChatroomEvent(String rooomId, MessageContent message) {
        super(0);
        this.roomId = rooomId;
        this.message = message;
    }
}
