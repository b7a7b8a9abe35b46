/*
 * Declares a live-room context that looks up managers by name and changes its live and enabled
 * state.
 */
package com.torrovex.cmvideo.chat.manager;

public interface ILiveContext {
    ILiveManager getManager(String name);

    void start();

    void updateLiveState(boolean replay);

    void setEnabled(boolean enabled);

    boolean isLive();

    interface OnLiveStateListener {
    }
}
