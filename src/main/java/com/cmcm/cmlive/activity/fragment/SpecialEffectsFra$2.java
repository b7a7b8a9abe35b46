package com.cmcm.cmlive.activity.fragment;

import android.widget.SeekBar;

import com.ralviria.recordlib.service.model.processor.MediaPlayerController;
import com.ralviria.recordlib.service.model.processor.Mp4InputProcessor;
import com.ralviria.recordlib.service.util.MediaInfoParser;
import com.sensorsdata.analytics.android.runtime.SeekBarOnSeekBarChangeListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Listener for the sound/timeline bar: scrubs playback during a drag and disables the effect bar
 * meanwhile. Reverse mode ignores every event because that bar is locked.
 */
class SpecialEffectsFra$2 implements SeekBar.OnSeekBarChangeListener {
    // Join points reported to the analytics aspect
    private static final JoinPoint.StaticPart startTrackingStaticPart;
    private static final JoinPoint.StaticPart stopTrackingStaticPart;
    final SpecialEffectsFra fragment;

    static {
        Factory factory = new Factory("SpecialEffectsFra.java", SpecialEffectsFra$2.class);
        startTrackingStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onStartTrackingTouch", "com.cmcm.cmlive.activity.fragment.SpecialEffectsFra$2",
                "android.widget.SeekBar", "seekBar", "", "void"), 277);
        stopTrackingStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onStopTrackingTouch", "com.cmcm.cmlive.activity.fragment.SpecialEffectsFra$2",
                "android.widget.SeekBar", "seekBar", "", "void"), 290);
    }

    SpecialEffectsFra$2(SpecialEffectsFra fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (2 == fragment.effectMode) {
            return;
        }
        // Seeks only after the progress moves more than 30 steps from the last seek, limiting seek
        // calls while dragging.
        if (Math.abs(fragment.lastProgress - progress) > 30) {
            long start = 0L;
            SeekBar bar = fragment.soundEffectBar.getSeekBar();
            // Reads progress from the bar rather than the argument; both should match inside this
            // callback.
            float progress1 = (float) bar.getProgress() / bar.getMax();
            Mp4InputProcessor mp4InputProcessor = fragment.getMp4InputProcessor();
            if (mp4InputProcessor != null) {
                MediaInfoParser mediaInfoParser = mp4InputProcessor.getMediaInfoParser();
                if (mediaInfoParser != null) {
                    // Uses the parser's duration, e.g. progress 400 of 1000 on a 10000 ms clip
                    // seeks to 4000 ms.
                    start = (long) (mediaInfoParser.getDurations() * progress1);
                }
            }
            // Programmatic changes from onProgress update lastProgress but do not seek, since
            // isDragging is false then.
            if (fragment.isDragging && fragment.getMp4InputProcessor() != null) {
                String tag = SpecialEffectsFra.canonicalName;
                fragment.getMp4InputProcessor().dragSeek(start, Integer.MAX_VALUE, true);
            }
            fragment.lastProgress = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        try {
            JoinPoint point = Factory.makeJP(startTrackingStaticPart, this, this, seekBar);
            try {
                if (2 == fragment.effectMode) {
                    return;
                }
                fragment.effectSeekBar.setAble(false);
                fragment.isDragging = true;
                Mp4InputProcessor mp4InputProcessor = fragment.getMp4InputProcessor();
                if (mp4InputProcessor != null && mp4InputProcessor.isPlaying()) {
                    mp4InputProcessor.pause();
                    fragment.setEditing(true);
                }
            } finally {
                SeekBarOnSeekBarChangeListenerAspectj.aspectOf().onStartTrackingTouchMethod(point);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            JoinPoint point = Factory.makeJP(stopTrackingStaticPart, this, this, seekBar);
            try {
                if (2 == fragment.effectMode) {
                    return;
                }
                fragment.effectSeekBar.setAble(true);
                fragment.isDragging = false;
                Mp4InputProcessor mp4InputProcessor = fragment.getMp4InputProcessor();
                if (mp4InputProcessor != null) {
                    MediaPlayerController playerController = mp4InputProcessor.mPlayerController;
                    if (playerController != null) {
                        // Reapplies the selected effect mode on release, then leaves playback
                        // paused.
                        playerController.setVideoPlaMode(fragment.effectMode);
                    }
                    mp4InputProcessor.pause();
                }
            } finally {
                SeekBarOnSeekBarChangeListenerAspectj.aspectOf().onStopTrackingTouchMethod(point);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
