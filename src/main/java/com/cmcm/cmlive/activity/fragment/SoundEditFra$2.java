package com.cmcm.cmlive.activity.fragment;

import com.cmcm.shortvideo.view.ui.SoundSeekBar;

final class SoundEditFra$2 implements SoundSeekBar.OnSeekBarChangeListener {
    final SoundEditFra fragment;

    SoundEditFra$2(SoundEditFra fragment) {
        this.fragment = fragment;
    }

    /**
     * Called for user changes only; maps the progress to a 0..1 BGM volume and marks the screen as
     * edited.
     */
    @Override
    public final void onUserProgressChanged(int progress) {
        this.fragment.markEdited();
        this.fragment.mediaEditHelper.setBgmVolume(((float) progress) / ((float) this.fragment.effectSeekBar.getMax()));
    }
}
