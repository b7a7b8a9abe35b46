package com.cmcm.cmlive.activity.fragment;

import java.util.TimerTask;

/**
 * Posted on the fragment's UI handler; the work is posted on to the fragment handler instead of
 * touching the fragment directly.
 */
final class ShortVidFraHideTipTimerTask extends TimerTask {
    final ShortVidFra fragment;

    ShortVidFraHideTipTimerTask(ShortVidFra shortVidFra) {
        this.fragment = shortVidFra;
    }

    @Override
    public final void run() {
        this.fragment.handler.post(new Runnable() {
            @Override
            public final void run() {
                ShortVidFra.hideTipText(ShortVidFraHideTipTimerTask.this.fragment);
            }
        });
    }
}
