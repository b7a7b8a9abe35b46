package com.cmcm.letter.util;

import android.media.MediaRecorder;

public final class AmrAudioEngineMaxDurationListener
        implements MediaRecorder.OnInfoListener {
    final AmrAudioEngine engine;

    public AmrAudioEngineMaxDurationListener(AmrAudioEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void onInfo(MediaRecorder mr, int what, int extra) {
        // maximum recording duration reached
        if (what == 800) {
            mr.stop();
            if (this.engine.listener != null) {
                this.engine.listener.onRecordingStopped(60000L);
            }
            this.engine.restoreVolume();
        }
    }
}
