package com.cmcm.letter.util;

import android.media.MediaPlayer;

public final class AudioPlyerUtilClosure3
        implements MediaPlayer.OnCompletionListener {
    final AudioPlyerUtil util;

    public AudioPlyerUtilClosure3(AudioPlyerUtil util) {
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
