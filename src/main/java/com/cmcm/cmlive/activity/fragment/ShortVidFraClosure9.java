package com.cmcm.cmlive.activity.fragment;

import java.util.TimerTask;

/**
 * Posted on the fragment's UI handler; the work is posted on to the fragment handler instead of
 * touching the fragment directly.
 */
final class ShortVidFraClosure9 extends TimerTask {
    final ShortVidFra fragment;

    ShortVidFraClosure9(ShortVidFra shortVidFra) {
        this.fragment = shortVidFra;
    }

    @Override
    public final void run() {
        this.fragment.handler.post(new Runnable() {
            @Override
            public final void run() {
                ShortVidFra.access$8500(ShortVidFraClosure9.this.fragment);
            }
        });
    }
}
