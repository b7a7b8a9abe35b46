/*
 * Event carrying one integer size, set at construction and publicly writable.
 */
package com.torrovex.cmvideo.chat.event;

public class DetailResizeEvent {

    public int size;

    public DetailResizeEvent(int size) {
        this.size = size;
    }
}
