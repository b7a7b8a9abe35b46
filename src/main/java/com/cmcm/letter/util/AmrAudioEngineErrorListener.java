package com.cmcm.letter.util;

import android.media.MediaRecorder;

public final class AmrAudioEngineErrorListener
        implements MediaRecorder.OnErrorListener {
    final AmrAudioEngine engine;

    public AmrAudioEngineErrorListener(AmrAudioEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void onError(MediaRecorder mr, int what, int extra) {
        // The recorder is neither stopped nor released here, so the owner must release it after
        // onError.
        if (this.engine.listener != null) {
            this.engine.listener.onError();
        }
        this.engine.restoreVolume();
    }
}
