package com.cmcm.shortvideo.view.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.live.royal.R;

/**
 * Mix slider between the original sound and the music. The two labels show percentages that always
 * add up to the slider's max.
 */
public class MusicEditBar extends LinearLayout {
    private boolean enabled;
    private TextView musicText;
    private TextView originalText;
    private MySeekBar soundSeekBar;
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
        this.soundSeekBar.setOnSeekBarChangeListener(new MusicEditBar$1(this));
        // Sets the starting progress only. The labels are not updated until setData or a user
        // drag.
        this.soundSeekBar.setProgress(1);
    }

    public void setData(int progress) {
        this.soundSeekBar.setProgress(progress);
        // With max 100 and progress 30, the labels read original 70% and music 30%.
        setOriginTxt(getMax() - progress + "%");
        setMusicTxt(progress + "%");
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.soundSeekBar.setEnabled(this.enabled);
        if (this.enabled) {
            // Full white when enabled, the same white with lower alpha when disabled.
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
        // Called only when a drag ends, with the final progress.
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
}
