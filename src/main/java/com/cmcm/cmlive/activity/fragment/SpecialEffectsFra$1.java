package com.cmcm.cmlive.activity.fragment;

import com.cmcm.shortvideo.view.MoreThumbSeekBar;
import com.ralviria.recordlib.service.model.processor.Mp4InputProcessor;

/**
 * Listener for the effect-window bar: locks the sound bar during a drag and restarts the effect at
 * the chosen point on release.
 */
final class SpecialEffectsFra$1 implements MoreThumbSeekBar.OnSeekBarChangeListener {
    final SpecialEffectsFra fragment;

    SpecialEffectsFra$1(SpecialEffectsFra fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSeekStart() {
        Mp4InputProcessor mp4InputProcessor = fragment.getMp4InputProcessor();
        if (mp4InputProcessor != null) {
            mp4InputProcessor.pause();
            fragment.setEditing(true);
            fragment.soundEffectBar.getSeekBar().setEnabled(false);
        }
    }

    @Override
    public final void onSeekProgress(float progress) {
        // Only records the ratio; playback is restarted once, on release.
        fragment.progressRatio = progress;
        fragment.hasChanges = true;
        fragment.soundEffectBar.getSeekBar().setEnabled(false);
    }

    @Override
    public final void onSeekStop() {
        Mp4InputProcessor mp4InputProcessor = fragment.getMp4InputProcessor();
        if (mp4InputProcessor != null && mp4InputProcessor.getMediaInfoParser() != null) {
            // Converts the ratio to ms, e.g. 0.95 of 10000 ms gives 9500.
            long start = (long) (fragment.duration * fragment.progressRatio);
            if (fragment.effectMode == 8) {
                // Pulls the window back so it ends at the clip end: 9500 with a 1000 ms span
                // becomes 9000..10000.
                if (fragment.duration - start < fragment.motionSpan) {
                    start = fragment.duration - fragment.motionSpan;
                }
                // The built string is never used or logged.
                new StringBuilder("start----::").append(start).append("----video_duration::").append(fragment.duration)
                        .append("------processnum::").append(fragment.progressRatio);
                mp4InputProcessor.effectsPlay(start, start + fragment.motionSpan, fragment.effectMode, 2);
            } else if (fragment.effectMode == 16) {
                if (fragment.duration - start < fragment.repeatSpan) {
                    start = fragment.duration - fragment.repeatSpan;
                }
                mp4InputProcessor.effectsPlay(start, start + fragment.repeatSpan, fragment.effectMode, 2);
            }
            fragment.soundEffectBar.getSeekBar().setEnabled(true);
            fragment.setEditing(false);
        }
    }
}
