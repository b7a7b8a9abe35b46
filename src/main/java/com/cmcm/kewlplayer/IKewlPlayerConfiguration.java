/*
 * Read-only playback settings: autoplay, chase ratio, buffer lengths in ms, low-latency mode and
 * integers looked up by key.
 */
package com.cmcm.kewlplayer;

public interface IKewlPlayerConfiguration {
    boolean isAutoPlay();

    float getChaseRatio();

    int getMinBufferMs();

    int getMaxBufferMs();

    int getStartBufferMs();

    int getSeekBufferMs();

    boolean isLowLatency();

    int getIntValue(String key);
}
