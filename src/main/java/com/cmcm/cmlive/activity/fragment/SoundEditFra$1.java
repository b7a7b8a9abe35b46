package com.cmcm.cmlive.activity.fragment;

import android.widget.SeekBar;

import com.ralviria.recordlib.service.model.processor.Mp4InputProcessor;
import com.sensorsdata.analytics.android.runtime.SeekBarOnSeekBarChangeListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Seek bar listener for the timeline; it performs a seek only while the user is dragging.
 */
class SoundEditFra$1 implements SeekBar.OnSeekBarChangeListener {
    private static final JoinPoint.StaticPart START_TRACKING_PART;
    private static final JoinPoint.StaticPart STOP_TRACKING_PART;
    final SoundEditFra fragment;

    static {
        Factory factory = new Factory("SoundEditFra.java", SoundEditFra$1.class);
        START_TRACKING_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onStartTrackingTouch", "com.cmcm.cmlive.activity.fragment.SoundEditFra$1",
                "android.widget.SeekBar", "seekBar", "", "void"), 165);
        STOP_TRACKING_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onStopTrackingTouch", "com.cmcm.cmlive.activity.fragment.SoundEditFra$1",
                "android.widget.SeekBar", "seekBar", "", "void"), 176);
    }

    SoundEditFra$1(SoundEditFra soundEditFra) {
        this.fragment = soundEditFra;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Throttles seeks: changes of 30 steps or less since the last handled progress are ignored
        // and lastProgress is left unchanged.
        if (Math.abs(this.fragment.lastProgress - progress) <= 30) {
            return;
        }
        long duration = SoundEditFra.access$7000(this.fragment);
        if (this.fragment.dragging && this.fragment.getMp4InputProcessor() != null) {
            String tag = SoundEditFra.TAG;
            // Seeks only while dragging and while a processor exists.
            this.fragment.getMp4InputProcessor().dragSeek(duration, 2147483647L, true);
        }
        this.fragment.lastProgress = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        try {
            JoinPoint point = Factory.makeJP(START_TRACKING_PART, this, this, seekBar);
            try {
                // Set first so onProgress stops moving the bar during the drag.
                this.fragment.dragging = true;
                Mp4InputProcessor mp4InputProcessor = this.fragment.getMp4InputProcessor();
                if (mp4InputProcessor != null && mp4InputProcessor.isPlaying()) {
                    mp4InputProcessor.pause();
                    this.fragment.setEditing(true);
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
            JoinPoint point = Factory.makeJP(STOP_TRACKING_PART, this, this, seekBar);
            try {
                // Playback stays paused after a drag ends; the user resumes it.
                if (this.fragment.getMp4InputProcessor() != null) {
                    this.fragment.getMp4InputProcessor().pause();
                }
                this.fragment.dragging = false;
            } finally {
                SeekBarOnSeekBarChangeListenerAspectj.aspectOf().onStopTrackingTouchMethod(point);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
