/*
 * Marker event with no data; its class alone carries the meaning.
 */
package com.torrovex.cmvideo.chat.event;

public class EatGameStartEvent {
    public EatGameStartEvent() {
    }
}
