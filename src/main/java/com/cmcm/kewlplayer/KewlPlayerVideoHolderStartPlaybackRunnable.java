/*
 * Runnable that moves the holder into playback. It shows the view and, when a player exists, binds
 * it to the surface holder and attaches the media controller. It then hides loading, takes audio
 * focus, starts playback and requests view focus.
 */
package com.cmcm.kewlplayer;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

final class KewlPlayerVideoHolderStartPlaybackRunnable implements Runnable {
    final KewlPlayerVideoHolder holder;

    KewlPlayerVideoHolderStartPlaybackRunnable(KewlPlayerVideoHolder videoHolder) {
        this.holder = videoHolder;
    }

    @Override
    public final void run() {
        this.holder.setVisibility(View.VISIBLE);

        if (this.holder.mediaPlayer != null) {
            if (this.holder.surfaceHolder != null) {
                this.holder.surfaceHolder.a(this.holder.mediaPlayer);
            }
            this.holder.attachMediaController();
        }

        this.holder.onPlayerLoadingShouldShow(false);

        final AudioManager am = (AudioManager) this.holder.getContext().getSystemService(Context.AUDIO_SERVICE);
        // 3 and 1 are AudioManager.STREAM_MUSIC and AUDIOFOCUS_GAIN; with a null listener no
        // focus-change callbacks are delivered.
        am.requestAudioFocus(null, 3, 1);

        this.holder.start();

        this.holder.requestFocus();
    }
}
