package com.cmcm.kewlplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The progress bar of the video players: a seek bar over the video's duration.
 */
public class KewlPlayerVideoSeekBar extends SeekBar {

    public KewlPlayerVideoSeekBar(Context context) {
        super(context);
    }

    public KewlPlayerVideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KewlPlayerVideoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
