package com.cmcm.cmlive.activity.fragment;

/**
 * Posted runnable that refreshes the effect bar thumbnails from the helper's current screenshot
 * list.
 */
public final class SoundEditFraRefreshTask implements Runnable {
    final SoundEditFra fragment;

    public SoundEditFraRefreshTask(SoundEditFra fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.soundEffectBar.setScreenShotList(this.fragment.mediaEditHelper.getSoundScreenShotList());
    }
}
