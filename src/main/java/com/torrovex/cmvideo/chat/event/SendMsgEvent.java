/*
 * Type-0 event with no data; its protected constructor limits creation to subclasses and
 * same-package code.
 */
package com.torrovex.cmvideo.chat.event;

public class SendMsgEvent extends BaseEvent {

    protected SendMsgEvent() {
        super(0);
    }

}
