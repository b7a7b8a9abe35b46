package com.cmcm.cmlive.activity;

import com.cmcm.cmlive.activity.fragment.UpLiveHeartBeatStat;

/**
 * Same as the other stats callback; both methods ignore their values.
 */
public final class PlayerHeartBeatCallback implements UpLiveHeartBeatStat.ILiveStatCallBack {
    final CMVideoPlayerFragment fragment;

    public PlayerHeartBeatCallback(CMVideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRateStats(long bitrate, long fps, long upCache) {
    }

    @Override
    public final void onLiveStats(long playType, long upBytes, long downBytes, long readBufferStartCount, long readBufferStartCostTimeCount, long noInternetTimeCount, long durationCount) {
    }
}
