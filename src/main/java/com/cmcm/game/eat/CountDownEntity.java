/*
 * Countdown render bean, built inactive, that reports state 1 while the time is inside its window
 * and 2 outside it. On the first in-window update it plays the first eat-game sound once through
 * the listener.
 */
package com.cmcm.game.eat;

import com.cmcm.download.Mp3DownloadMgr;
import com.cmcm.game.animation.renderer.BaseRenderBean;

/**
 * 倒计时渲染对象，首次进入显示时段时播放倒计时音效
 */

public class CountDownEntity extends BaseRenderBean implements EatGameManager.SoundPlayer{

    private EatGameManager.SoundPlayer listener;
    private boolean downloadStarted;

    public CountDownEntity(EatGameManager.SoundPlayer listener) {
        super();
        active = false;
        this.listener = listener;
    }

    @Override
    public final int updateState(long time) {
        float t = time;
        // Both bounds are exclusive and endTime acts as a length: with startTime 1000 and endTime
        // 3000, times 1000 and 4000 give 2, and 1001 gives 1.
        if (t >= startTime + endTime || t <= startTime) {
            state = 2;
        } else {
            if (!downloadStarted) {
                downloadStarted = true;
                play(Mp3DownloadMgr.INSTANCE.getEatGameSounds()[0]);
            }
            state = 1;
        }
        return state;
    }

    @Override
    public final void play(String src) {
        EatGameManager.SoundPlayer player = listener;
        if (player != null) {
            player.play(src);
        }
    }
}
