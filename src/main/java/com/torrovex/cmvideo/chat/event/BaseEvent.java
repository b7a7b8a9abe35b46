/*
 * Base event holding an integer type code, with final checks for the codes 0 and 101 that
 * subclasses pass in.
 */
package com.torrovex.cmvideo.chat.event;

/**
 * 事件基类
 */
public class BaseEvent {

    protected int type;

    public BaseEvent(int type) {
        this.type = type;
    }

    public final boolean isTypeZero() {
        return this.type == 0;
    }

    public final boolean isType101() {
        return this.type == 101;
    }
}
