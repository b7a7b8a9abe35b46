/*
 * Base for feature managers that keep the context they were built with and react when its live
 * state changes.
 */
package com.torrovex.cmvideo.chat.manager;

/**
 * @desc 直播流程管理
 */
public abstract class ILiveManager {
    public ILiveContext liveContext;

    public ILiveManager(ILiveContext context) {
        this.liveContext = context;
    }

    public abstract void onLiveStateChanged();
}
