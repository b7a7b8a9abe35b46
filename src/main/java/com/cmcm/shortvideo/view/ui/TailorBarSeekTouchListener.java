/*
 * When a touch lands near the right end of the tailor SeekBar, seeks the player to the tailor
 * position and consumes the event; any other touch returns false so the view handles it normally.
 * It needs a player whose duration is non-zero.
 */
package com.cmcm.shortvideo.view.ui;

import android.view.MotionEvent;
import android.view.View;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.shortvideo.view.adapter.SongAdapter;

public final class TailorBarSeekTouchListener implements View.OnTouchListener {

    public TailorBarSeekTouchListener(TailorBar bar, SongAdapter.PlayerWrapper wrapper){
        this.bar = bar;
        this.wrapper = wrapper;
    }

    final TailorBar bar;
    final SongAdapter.PlayerWrapper wrapper;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (wrapper != null && wrapper.player != null && wrapper.player.getDuration() != 0) {
            int[] location = new int[2];
            bar.tailorBar.getLocationInWindow(location);
            int seekBarStart = location[0];
            int seekBarWidth = bar.tailorBar.getWidth();
            // seekBarStart now holds the bar's right edge in window coordinates, moved 5dp to the
            // left.
            seekBarStart += seekBarWidth;
            seekBarStart -= DimenUtils.dpToPx(5);
            // touches within this distance of the bar's right end seek the player to the tailor position
            int duration = wrapper.player.getDuration();
            int videoEnd = duration - 60000;
            int margin;
            float deltaX;
            // For audio longer than 60 s the zone is 1% of that x position; otherwise it grows as
            // the duration shrinks, so x = 1000 with duration 30000 gives 1000 * 3000 / 30000 =
            // 100 px.
            if (videoEnd > 0) {
                deltaX = seekBarStart * 0.01f;
                margin = (int)deltaX;
            } else {
                margin = seekBarStart * 3000 / duration;
            }
            if (seekBarStart - event.getRawX() <= margin) {
                wrapper.player.seekTo(bar.tailorBar.getProgress());
                return true;
            }
        }
        return false;
    }
}
