package com.torrovex.cmvideo.chat.util;

public class CRLog {
    /**
     * Does nothing at present.
     */
    public static void init() {
    }
}
