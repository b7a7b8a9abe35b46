package com.cmcm.letter.util;

import android.media.MediaPlayer;

public final class AudioPlyerUtilPreparedListener
        implements MediaPlayer.OnPreparedListener {
    final AudioPlyerUtil util;

    public AudioPlyerUtilPreparedListener(AudioPlyerUtil util) {
        this.util = util;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as preparation finishes, with no further caller step.
        this.util.player.start();
        if (this.util.listener != null) {
            this.util.listener.onStart();
        }
    }
}
