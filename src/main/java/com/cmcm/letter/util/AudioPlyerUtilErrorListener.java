package com.cmcm.letter.util;

import android.media.MediaPlayer;

public final class AudioPlyerUtilErrorListener
        implements MediaPlayer.OnErrorListener {
    final AudioPlyerUtil util;

    public AudioPlyerUtilErrorListener(AudioPlyerUtil util) {
        this.util = util;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        // Reset returns the player to idle, so it must be given a data source and prepared again
        // before it is reused.
        this.util.player.reset();
        if (this.util.listener != null) {
            this.util.listener.onPlayError(this.util.currentPath);
        }

        // Returning false makes MediaPlayer also call the completion listener, so onCompletion
        // follows onPlayError.
        return false;
    }
}
