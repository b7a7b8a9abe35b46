/*
 * Displays a countdown as separate day, hour, minute and second fields. Callers set a duration
 * with setTime and then call start, which builds a timer that ticks every 1000 ms. Each tick
 * splits the remaining milliseconds into the four fields. When the timer finishes, the fields are
 * zeroed and the optional listener is notified. stop cancels and drops the timer. The static
 * formatTime uses the same split to build a text form without needing a view.
 */
package com.cmcm.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.cmcm.util.CountDownTimerUtil;
import com.cmcm.util.LogUtils;

public class TimeCountDownView extends RelativeLayout {

    private static final String TAG = "TimeCountDownView";
    /**
     * Duration in milliseconds handed to the timer by start; setTime must be called before start
     * for it to take effect.
     */
    private long targetTime;
    private TextView dayText;
    private TextView hourText;
    private TextView minText;
    private TextView secText;
    private CountDownTimerUtil countDownTimer;
    private CountDownListener listener;

    public TimeCountDownView(Context context) {
        this(context, null);
    }

    public TimeCountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeCountDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.time_count_down_layout, this);
        dayText = (TextView) findViewById(R.id.time_count_down_day);
        hourText = (TextView) findViewById(R.id.time_count_down_hour);
        minText = (TextView) findViewById(R.id.time_count_down_min);
        secText = (TextView) findViewById(R.id.time_count_down_sec);
    }

    private void updateViews(long day, long hour, long min, long sec){
        dayText.setText(String.valueOf(day));
        hourText.setText(String.valueOf(hour));
        minText.setText(String.valueOf(min));
        secText.setText(String.valueOf(sec));
    }

    public void setTime(long time){
        targetTime = time;
    }


    public final void start() {
        countDownTimer = new CountDownTimerUtil(targetTime, 1000) {
            @Override
            public final void onTick(long leftMillis) {
                // Example: 90,061,000 ms gives 1 day (86,400,000), leaving 3,661,000; that gives 1
                // hour, leaving 61,000; that gives 1 minute and 1 second.
                long day = leftMillis / (1000 * 3600 * 24);
                long hour = (leftMillis - day * (1000 * 3600 * 24)) / (60 * 60 * 1000);
                long min = (leftMillis - day * (1000 * 3600 * 24) - hour * (60 * 60 * 1000)) / (60 * 1000);
                long sec = (leftMillis - day * (1000 * 3600 * 24) - hour * (60 * 60 * 1000) - min * (60 * 1000)) / 1000;
                updateViews(day, hour, min, sec);
            }

            @Override
            public final void onFinish() {
                LogUtils.log();
                updateViews(0, 0, 0, 0);
                if(listener != null){
                    listener.onCountDownFinish();
                }
            }
        };
        countDownTimer.start();
        // A zero or negative duration shows all zeros at once rather than waiting for a tick.
        if(targetTime <= 0){
            updateViews(0, 0, 0, 0);
        }
        LogUtils.log();
    }

    public void setCountDownListener(CountDownListener listener){
        this.listener = listener;
    }

    public final void stop() {
        // Nulling the field makes a second stop, or a stop before any start, do nothing.
        if(null != this.countDownTimer) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
    }

    /**
     * Fields are not zero-padded, so 3,661,000 ms gives "1:1:1"; a day prefix from the localized
     * format string is added only when at least one whole day remains.
     */
    public static String formatTime(long time){
        long day = time / (1000 * 3600 * 24);
        long hour = (time - day * (1000 * 3600 * 24)) / (60 * 60 * 1000);
        long min = (time - day * (1000 * 3600 * 24) - hour * (60 * 60 * 1000)) / (60 * 1000);
        long sec = (time - day * (1000 * 3600 * 24) - hour * (60 * 60 * 1000) - min * (60 * 1000)) / 1000;
        StringBuilder builder = new StringBuilder();
        if(day > 0){
            builder.append(String.format(ApplicationDelegate.getApplication().getResources().getString(R.string.fansgroup_day), day));
            builder.append(" ");
        }
        builder.append(hour + ":" + min + ":" + sec);
        return builder.toString();
    }

    public interface CountDownListener{
        void onCountDownFinish();
    }
}
