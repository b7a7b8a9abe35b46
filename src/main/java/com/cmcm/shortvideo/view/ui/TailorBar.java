/*
 * Groups a music tailor SeekBar, a playback SeekBar and start and end time labels, all looked up
 * in onFinishInflate. They stay null until the layout has been inflated, and the layout must
 * provide those ids. formatTime turns milliseconds into the minute:second text the labels show.
 */
package com.cmcm.shortvideo.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.live.royal.R;

import java.util.TimerTask;

public class TailorBar extends LinearLayout {
    final float step = 0.01f;

    public SeekBar tailorBar;
    public TimerTask timerTask;
    public SeekBar musicProgressBar;

    TextView startTimeView;
    public TextView endTimeView;

    public TailorBar(Context context) {
        super(context);
    }

    public TailorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TailorBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        startTimeView = findViewById(R.id.start_time);
        endTimeView = findViewById(R.id.end_time);

        musicProgressBar = findViewById(R.id.music_progress_bar);
        // Display only: the playback position is set from code, for example by
        // TailorBarLoopTimerTask.
        musicProgressBar.setEnabled(false);

        tailorBar = findViewById(R.id.music_tailor_bar);
        tailorBar.setProgress(1);
        tailorBar.setProgress(0);
    }

    public SeekBar getTailor() {
        return tailorBar;
    }

    public TimerTask getTimerTask() {
        return timerTask;
    }

    /**
     * Takes milliseconds. The remainder within the minute is padded to five digits and its first
     * two digits are the seconds, so 75500 gives "01:15", and 5300 pads to "05300" and gives
     * "00:05".
     */
    public static String formatTime(long mm) {
        String minute = "";
        String second = "";
        long min = mm / (60 * 1000);
        minute = min + "";
        long sec = mm % (60 * 1000);
        second = sec + "";

        if (minute.length() < 2) {
            minute = "0" + min + "";
        } else {
            minute = min + "";
        }
        if (second.length() == 4) {
            second = "0" + sec;
        } else if (second.length() == 3) {
            second = "00" + sec;
        } else if (second.length() == 2) {
            second = "000" + sec;
        } else if (second.length() == 1) {
            second = "0000" + sec;
        }
        return minute + ":" + second.trim().substring(0, 2);
    }
}
