/*
 * Mix bar that splits a total between original sound and music. The seek bar's progress is the
 * music share and the remainder up to its max is the original share, each shown as a percentage
 * label. The child views are looked up in onFinishInflate, so the bar must be inflated from a
 * layout that holds them. Dragging updates the labels live, releasing passes the final progress to
 * the registered listener, and setData sets bar and labels from code. Touch start and stop are
 * also reported to the analytics aspect.
 */
package com.cmcm.shortvideo.view.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.SeekBarOnSeekBarChangeListenerAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MusicEditBar extends LinearLayout {
    /**
     * Last value passed to setEnabled, applied to the seek bar and to the label colours.
     */
    private boolean enabled;
    private TextView musicText;
    private TextView originalText;
    private MySeekBar soundSeekBar;
    /**
     * Set through setOnSeekBarChangeListener and called only when a drag ends; may be null.
     */
    SoundSeekBar.OnSeekBarChangeListener seekListener;

    public MusicEditBar(Context context) {
        super(context);
    }

    public MusicEditBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicEditBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        this.originalText = ((TextView) findViewById(R.id.original_tv));
        this.musicText = ((TextView) findViewById(R.id.music_tv));
        this.soundSeekBar = ((MySeekBar) findViewById(R.id.prg_sound));
        // The listener is attached before the initial progress is set, but that call does not come
        // from the user, so the labels stay unchanged.
        this.soundSeekBar.setOnSeekBarChangeListener(new SoundSeekChangeListener(this));
        this.soundSeekBar.setProgress(1);
    }

    public void setData(int progress) {
        this.soundSeekBar.setProgress(progress);
        // Labels are written here because onProgressChanged ignores changes made from code; with a
        // max of 100 and progress 30 this shows 70% original and 30% music.
        setOriginTxt(getMax() - progress + "%");
        setMusicTxt(progress + "%");
    }

    /**
     * Enabled shows both labels in opaque white, disabled shows the same white at lower alpha; the
     * seek bar follows the same flag.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.soundSeekBar.setEnabled(this.enabled);
        if (this.enabled) {
            this.originalText.setTextColor(Color.parseColor("#FFFFFFFF"));
            this.musicText.setTextColor(Color.parseColor("#FFFFFFFF"));
            return;
        }
        this.originalText.setTextColor(Color.parseColor("#4DFFFFFF"));
        this.musicText.setTextColor(Color.parseColor("#4DFFFFFF"));
    }

    public int getMax() {
        return this.soundSeekBar.getMax();
    }

    public SeekBar getSeekBar() {
        return this.soundSeekBar;
    }

    public void setOnSeekBarChangeListener(SoundSeekBar.OnSeekBarChangeListener listener) {
        this.seekListener = listener;
    }

    public void setOriginTxt(String text) {
        this.originalText.setText(text);
    }

    public void setMusicTxt(String text) {
        this.musicText.setText(text);
    }

    public interface OnSeekBarChangeListener {
    }

    static class SoundSeekChangeListener implements SeekBar.OnSeekBarChangeListener {
        private static final JoinPoint.StaticPart startTrackingPointcut;
        private static final JoinPoint.StaticPart stopTrackingPointcut;
        final MusicEditBar musicEditBar;

        static {
            Factory factory = new Factory("MusicEditBar.java", SoundSeekChangeListener.class);
            startTrackingPointcut = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onStartTrackingTouch", "com.cmcm.shortvideo.view.ui.MusicEditBar$1",
                    "android.widget.SeekBar", "seekBar", "", "void"), 62);
            stopTrackingPointcut = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onStopTrackingTouch", "com.cmcm.shortvideo.view.ui.MusicEditBar$1",
                    "android.widget.SeekBar", "seekBar", "", "void"), 67);
        }

        SoundSeekChangeListener(MusicEditBar musicEditBar) {
            this.musicEditBar = musicEditBar;
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Only user drags update the labels; changes from code go through setData instead.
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
                    // Progress is read from the bar at release, so only the final value of a drag
                    // reaches the listener.
                    if (this.musicEditBar.seekListener != null) {
                        this.musicEditBar.seekListener.onUserProgressChanged(bar.getProgress());
                    }
                } finally {
                    // Placed in finally so the analytics aspect records the release even if the
                    // listener throws.
                    SeekBarOnSeekBarChangeListenerAspectj.aspectOf().onStopTrackingTouchMethod(point);
                }
            } catch (Throwable throwable) {
                // Rethrows any caught throwable with its type unchanged.
                throw sneakyThrow(throwable);
            }
        }

        // Rethrows any throwable without declaring it.
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
