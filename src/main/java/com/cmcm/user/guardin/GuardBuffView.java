/*
 * Shows a guard buff countdown in an inflated layout and tracks the remaining seconds in public
 * fields. BuffCountDownTimer ticks once per second, writing mm:ss into a TextView and updating
 * remainingSeconds; when it ends it starts a second countdown of sleepSeconds and then hides the
 * whole view. BuffClickListener reads remainingSeconds to decide whether to show a toast.
 * cancelTimers stops whichever of the two timers is running.
 */
package com.cmcm.user.guardin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.cmcm.livesdk.R;
import com.cmcm.util.CountDownTimerUtil;
import android.view.View;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import android.widget.TextView;
import com.cmcm.view.ServerFrescoImage;

public class GuardBuffView extends FrameLayout {

    /**
     * Whole seconds left in the buff, written by BuffCountDownTimer and read by BuffClickListener
     * and by the next tick's display.
     */
    public CountDownTimerUtil buffTimer;
    public int remainingSeconds;
    CountDownTimerUtil sleepTimer;


    public GuardBuffView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public GuardBuffView(@NonNull Context context,
                         @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GuardBuffView(@NonNull Context context,
                         @Nullable AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_guard_buff, this);
    }


    /**
     * Nulls each field after cancelling it, so a second call does nothing.
     */
    public final void cancelTimers() {
        if (buffTimer != null) {
            buffTimer.cancel();
            buffTimer = null;
        }

        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }

    }

    public static class BuffClickListener implements View.OnClickListener {
        final GuardBuffView buffView;

        public BuffClickListener(GuardBuffView buffview) {
            buffView = buffview;
        }

        @Override
        public void onClick(View v) {
            // Zero once BuffCountDownTimer.onFinish runs, so clicks during the sleep phase or
            // after it show the toast.
            if (buffView.remainingSeconds <= 0) {
                ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.guard_buff_click_toast, 0);
            }
        }
    }

    public static final class BuffCountDownTimer extends CountDownTimerUtil {
        final GuardBuffView buffView;

        final TextView textView;

        final ServerFrescoImage image;

        final int sleepSeconds;

        public BuffCountDownTimer(GuardBuffView guardview, long millisInFuture, TextView textview, ServerFrescoImage frescoimage,
                                     int sleepTime) {
            // Sets a one-second tick interval, which matches the whole-second arithmetic in
            // onTick.
            super(millisInFuture, 1000L);
            buffView = guardview;
            textView = textview;
            image = frescoimage;
            sleepSeconds = sleepTime;
        }

        @Override
        public final void onTick(long millisUntilFinished) {
            // Formats the remainingSeconds value stored by the previous tick, before this tick
            // updates it, so the text lags one tick behind. The % 60 on minutes drops hours: 3725
            // seconds gives 62 % 60 = 2 minutes and shows 02:05.
            Object text = String.format(
                    "%02d:%02d",
                    new Object[]{
                            buffView.remainingSeconds / 60 % 60, buffView.remainingSeconds % 60
                    }
            );
            textView.setText(((CharSequence) (text)));
            // Truncates to whole seconds: 125900 ms gives 125.
            buffView.remainingSeconds = (int) (millisUntilFinished / 1000L);
        }

        @Override
        public final void onFinish() {
            // Sets the value to zero so BuffClickListener treats the buff as over.
            buffView.remainingSeconds = 0;
            // Passes the guard_sleep drawable to the image.
            this.image.displayImage("", R.drawable.guard_sleep, null);
            // Buff expired: count down the sleep period, then hide the view
            buffView.sleepTimer = new CountDownTimerUtil(sleepSeconds * 1000, 1000L) {

                @Override
                public final void onTick(long millisUntilFinished) {
                    long totalSeconds = millisUntilFinished / 1000L;
                    long minutes = totalSeconds / 60L % 60L;
                    String s = String.format(
                            "%02d:%02d",
                            new Object[]{
                                    Long.valueOf(minutes), Long.valueOf(totalSeconds % 60L)
                            }
                    );
                    textView.setText(s);
                }

                @Override
                public final void onFinish() {
                    buffView.setVisibility(View.GONE);
                }
            };
            // Kept in buffView.sleepTimer so cancelTimers can stop it.
            buffView.sleepTimer.start();
        }
    }
}
