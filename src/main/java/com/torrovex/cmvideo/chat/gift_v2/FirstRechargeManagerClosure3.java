/*
 * Countdown timer that drains a round progress bar over five seconds, updating it every 100 ms,
 * then hides it.
 */
package com.torrovex.cmvideo.chat.gift_v2;

import android.view.View;

import com.cmcm.util.CountDownTimerUtil;
import com.cmcm.view.RoundProgressBar;

/**
 * 进度条倒计时
 */
public final class FirstRechargeManagerClosure3 extends CountDownTimerUtil {
    final FirstRechargeManager manager;
    final RoundProgressBar bar;

    public FirstRechargeManagerClosure3(FirstRechargeManager manager, RoundProgressBar bar) {
        // Runs for 5000 ms with a 100 ms tick. Each tick sets progress to the remaining
        // milliseconds, so the value falls from about 5000 toward 0.
        super(5000, 100);
        this.manager = manager;
        this.bar = bar;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (bar != null) {
            bar.setProgress((int) millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        if (bar != null) {
            // Zeroes the bar, then removes it from the layout with GONE.
            bar.setProgress(0);
            bar.setVisibility(View.GONE);
        }

    }
}
