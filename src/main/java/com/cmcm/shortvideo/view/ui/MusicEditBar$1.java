package com.cmcm.shortvideo.view.ui;

import android.widget.SeekBar;

import com.sensorsdata.analytics.android.runtime.SeekBarOnSeekBarChangeListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Keeps the labels of MusicEditBar in step while dragging, and passes on the final value when the
 * drag ends.
 */
class MusicEditBar$1 implements SeekBar.OnSeekBarChangeListener {
    private static final JoinPoint.StaticPart startTrackingPointcut;
    private static final JoinPoint.StaticPart stopTrackingPointcut;
    final MusicEditBar musicEditBar;

    static {
        Factory factory = new Factory("MusicEditBar.java", MusicEditBar$1.class);
        startTrackingPointcut = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onStartTrackingTouch", "com.cmcm.shortvideo.view.ui.MusicEditBar$1",
                "android.widget.SeekBar", "seekBar", "", "void"), 62);
        stopTrackingPointcut = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onStopTrackingTouch", "com.cmcm.shortvideo.view.ui.MusicEditBar$1",
                "android.widget.SeekBar", "seekBar", "", "void"), 67);
    }

    MusicEditBar$1(MusicEditBar musicEditBar) {
        this.musicEditBar = musicEditBar;
    }

    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only changes made by the user update the labels here. Changes made in code are handled
        // by setData.
        if (fromUser) {
            this.musicEditBar.setOriginTxt(this.musicEditBar.getMax() - progress + "%");
            this.musicEditBar.setMusicTxt(progress + "%");
        }
    }

    public void onStartTrackingTouch(SeekBar bar) {
        try {
            JoinPoint point = Factory.makeJP(startTrackingPointcut, this, this, bar);
            SeekBarOnSeekBarChangeListenerAspectj.aspectOf().onStartTrackingTouchMethod(point);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public void onStopTrackingTouch(SeekBar bar) {
        try {
            JoinPoint point = Factory.makeJP(stopTrackingPointcut, this, this, bar);
            try {
                // The listener hears about the value only when a drag ends, not while it moves.
                if (this.musicEditBar.seekListener != null) {
                    this.musicEditBar.seekListener.onUserProgressChanged(bar.getProgress());
                }
            } finally {
                // Runs even if the listener throws, so the analytics aspect always sees the end of
                // the drag.
                SeekBarOnSeekBarChangeListenerAspectj.aspectOf().onStopTrackingTouchMethod(point);
            }
        } catch (Throwable throwable) {
            // Passes the throwable on unchanged, so callers see the original type.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
