package com.cmcm.user.guardin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.cmcm.livesdk.R;
import com.cmcm.util.CountDownTimerUtil;

/**
 * Holds two chained countdowns: a buff period followed by a sleep period, after which the view
 * hides itself.
 */
public class GuardBuffView extends FrameLayout {

    public CountDownTimerUtil buffTimer;
    /**
     * Seconds left in the buff; 0 once the buff timer finishes.
     */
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
     * Both timers are cancelled and nulled so neither keeps ticking or writes to this view after
     * it is discarded; safe to call repeatedly.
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

}
