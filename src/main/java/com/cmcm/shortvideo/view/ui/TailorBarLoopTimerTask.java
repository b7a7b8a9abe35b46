/*
 * Runs on a timer thread and posts each tick to the bar's UI thread. There it copies the player's
 * position into the playback SeekBar and start label, and loops playback back to the tailor start
 * once the position nears endPosition. Once the wrapper is marked released, a tick does nothing.
 */
package com.cmcm.shortvideo.view.ui;

import com.cmcm.shortvideo.view.adapter.SongAdapter;

import java.util.TimerTask;

public final class TailorBarLoopTimerTask extends TimerTask {

    public TailorBarLoopTimerTask(TailorBar bar, SongAdapter.PlayerWrapper wrapper, int endPosition){
        this.bar = bar;
        this.wrapper = wrapper;
        this.endPosition = endPosition;
    }

    final TailorBar bar;
    final SongAdapter.PlayerWrapper wrapper;
    final int endPosition;

    @Override
    public final void run() {
        bar.post(new Runnable() {
            @Override
            public final void run() {
                if (!wrapper.released) {
                    new StringBuilder("run: ").append(hashCode());
                    int progress = wrapper.player.getCurrentPosition();
                    // Within one second of the end, e.g. position 29200 with endPosition 30000,
                    // playback jumps back to the tailor bar's progress, and the delayed update
                    // shows the end position 500 ms later.
                    if (endPosition - progress <= 1000) {
                        wrapper.player.seekTo(bar.tailorBar.getProgress());
                        bar.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                bar.musicProgressBar.setProgress(endPosition);
                                bar.startTimeView.setText(TailorBar.formatTime(endPosition));
                            }
                        }, 500);
                    }
                    bar.musicProgressBar.setProgress(progress);
                    bar.startTimeView.setText(TailorBar.formatTime(progress));
                }
            }
        });
    }
}
