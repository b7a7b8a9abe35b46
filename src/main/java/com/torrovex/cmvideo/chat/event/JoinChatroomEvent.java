/*
 * Event for joining a chatroom, holding the room id and a message content; the two-argument
 * constructor passes type 0 to the full one.
 */
package com.torrovex.cmvideo.chat.event;

import io.rong.imlib.model.MessageContent;

public class JoinChatroomEvent extends BaseEvent {
    public MessageContent message;
    private String roomId;

    public JoinChatroomEvent(String roomId, MessageContent message) {
        this(0, roomId, message);
    }

    public JoinChatroomEvent(int type, String rooomId, MessageContent message) {
        super(type);
        this.roomId = rooomId;
        this.message = message;
    }
}
