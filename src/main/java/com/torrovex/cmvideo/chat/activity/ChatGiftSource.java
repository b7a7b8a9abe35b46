/*
 * Holds a single private mode field, initialised to 1.
 */
package com.torrovex.cmvideo.chat.activity;

public class ChatGiftSource {
    private int mode = 1;
}
