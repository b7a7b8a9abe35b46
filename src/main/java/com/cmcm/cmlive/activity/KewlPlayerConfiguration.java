/*
 * Supplies player buffering and catch-up settings by reading values from the "player" group of
 * cloud configuration, passing a fallback value with each key. getIntValue builds a per-prefix key
 * in the "recorder" group and uses the minimum buffer, rounded up to whole seconds, as its
 * fallback. Every method reads the configuration again on each call, so nothing is cached here.
 */
package com.cmcm.cmlive.activity;

import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.kewlplayer.IKewlPlayerConfiguration;

public class KewlPlayerConfiguration implements IKewlPlayerConfiguration {

    @Override
    public final boolean isLowLatency() {
        Integer.valueOf(2);
        // Any nonzero configured value counts as enabled, and the fallback of 1 makes this true by
        // default.
        return CloudConfigExtra.getInt("player", "player_chasing", 1) != 0;
    }

    @Override
    public final boolean isAutoPlay() {
        Integer.valueOf(2);
        // Unlike isLowLatency, the fallback here is 0, so this is false unless the configuration
        // supplies a nonzero value.
        return CloudConfigExtra.getInt("player", "player_chasing_skip", 0) != 0;
    }

    @Override
    public final float getChaseRatio() {
        Integer.valueOf(2);
        return (float) CloudConfigExtra.getDouble("player", "player_chasing_rate", 4d);
    }

    @Override
    public final int getMinBufferMs() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("player", "player_chasing_start", 6000);
    }

    @Override
    public final int getMaxBufferMs() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("player", "player_chasing_stop", 3000);
    }

    @Override
    public final int getStartBufferMs() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("player", "player_cache_next_wm", 1000);
    }

    @Override
    public final int getSeekBufferMs() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("player", "player_cache_last_wm", 3000);
    }

    @Override
    public final int getIntValue(String prefix) {
        // default: min buffer rounded up to whole seconds
        int minBufferMs = getMinBufferMs();
        // Integer division plus one for any remainder rounds up to whole seconds: 6000 ms gives 6,
        // while 6500 ms gives 6 + 1 = 7.
        int seconds = minBufferMs / 1000 + (minBufferMs % 1000 > 0 ? 1 : 0);
        Integer.valueOf(2);
        // The key is the caller's prefix followed by "_rec_video_buffertime_max"; a null prefix
        // becomes the text "null" in the key.
        return CloudConfigExtra.getInt("recorder", prefix + "_rec_video_buffertime_max", seconds);
    }

}
