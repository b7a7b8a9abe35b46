package com.cmcm.letter.util;

import android.media.MediaPlayer;

public final class AudioPlyerUtilCompletionListener
        implements MediaPlayer.OnCompletionListener {
    final AudioPlyerUtil util;

    public AudioPlyerUtilCompletionListener(AudioPlyerUtil util) {
        this.util = util;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // currentPath is read when playback ends, so changing it during playback changes the
        // reported path.
        if (this.util.listener != null)
            this.util.listener.onCompletion(this.util.currentPath);
    }
}
