/*
 * A TextView subclass that keeps a countdown time value and a listener reference, and offers a
 * static helper that renders hours, minutes and seconds as a zero-padded clock string.
 */
package com.cmcm.game.vidcon;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class ActivityCountDownView extends TextView {
    private static final String TAG = "ActivityCountDownView";
    private long time;
    public ActivityCountDownView(Context context) {
        super(context);
    }

    public ActivityCountDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityCountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface CountDownListener {

    }

    /**
     * Each part is padded to at least two digits, so (1, 5, 9) gives "01:05:09"; a value of 100 or
     * more prints all its digits.
     */
    public static String formatTime(long hours, long minutes, long seconds) {
        return String.format("%02d", hours)
                + ":" + String.format("%02d", minutes)
                + ":" + String.format("%02d", seconds);
    }

    public void setTime(long curTime) {
        time = curTime;
    }

    private CountDownListener listener;

    public void setCountDownListener(CountDownListener l) {
        this.listener = l;
    }
}
