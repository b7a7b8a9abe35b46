package com.torrovex.cmvideo.chat.frame;

import android.media.SoundPool;

//音效加载完成后，若仍有待播放的音效则播放
final class FrameAnimationViewClosure3 implements SoundPool.OnLoadCompleteListener {
    final FrameAnimationView view;

    FrameAnimationViewClosure3(final FrameAnimationView view) {
        this.view = view;
    }

    @Override
    public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // A null pool or a non-positive sample id leaves the view untouched and plays nothing.
        if (soundPool == null) {
            return;
        }
        if (sampleId <= 0) {
            return;
        }

        //待播放的loadedSoundId还在（未被置为-1）时才播放
        if (this.view.loadedSoundId != -1) {
            this.view.loadedSoundId = sampleId;//记录加载完成的音效资源id。
            soundPool.play(this.view.loadedSoundId, this.view.soundVolume, this.view.soundVolume, 1, 0, 1.0f);
        }
    }
}
