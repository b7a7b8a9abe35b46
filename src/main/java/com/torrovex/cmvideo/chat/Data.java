/*
 * Keeps one static instance whose private value starts at 1.
 */
package com.torrovex.cmvideo.chat;

/**
 * Single shared instance
 */

public class Data {

    private int value;

    private static Data instance = new Data();

    private Data() {
        value = 1;
    }

}
