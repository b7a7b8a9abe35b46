package com.cmcm.cmlive.activity;

import com.cmcm.cmlive.activity.fragment.UpLiveHeartBeatStat;

/**
 * Stats callback with empty bodies; heartbeat stats given to it are discarded.
 */
public final class BeamHeartBeatCallback implements UpLiveHeartBeatStat.ILiveStatCallBack {
    final CMVideoPlayerFragment fragment;

    public BeamHeartBeatCallback(CMVideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRateStats(long bitrate, long fps, long upCache) {
    }

    @Override
    public final void onLiveStats(long playType, long upBytes, long downBytes, long readBufferStartCount, long readBufferStartCostTimeCount, long noInternetTimeCount, long duration) {
    }
}
