/*
 * Declares a single method that yields an ILiveContext for replay.
 */
package com.torrovex.cmvideo.chat.manager;

public interface ILiveContextWrapper {
    ILiveContext onReplay2();
}
