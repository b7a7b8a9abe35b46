package com.cmcm.user.guardin;

import android.view.View;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.util.CountDownTimerUtil;
import com.cmcm.view.ServerFrescoImage;

public final class GuardBuffViewClosure2 extends CountDownTimerUtil {
    final GuardBuffView buffView;

    final TextView textView;

    final ServerFrescoImage image;

    final int sleepSeconds;

    public GuardBuffViewClosure2(GuardBuffView guardview, long millisInFuture, TextView textview, ServerFrescoImage frescoimage,
                                 int sleepTime) {
        super(millisInFuture, 1000L);
        buffView = guardview;
        textView = textview;
        image = frescoimage;
        sleepSeconds = sleepTime;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Text shows the seconds value from the previous tick, since remainingSeconds is updated
        // below; a 0-59 minute field wraps past an hour, e.g. 3725 s shows 02:05.
        Object text = String.format(
                "%02d:%02d",
                new Object[]{
                        buffView.remainingSeconds / 60 % 60, buffView.remainingSeconds % 60
                }
        );
        textView.setText(((CharSequence) (text)));
        // Integer division floors: 59999 ms becomes 59 s.
        buffView.remainingSeconds = (int) (millisUntilFinished / 1000L);
    }

    @Override
    public final void onFinish() {
        // Forced to 0 so the click handler treats the buff as over, even if the last tick reported
        // more.
        buffView.remainingSeconds = 0;
        this.image.displayImage("", R.drawable.guard_sleep, null);
        // Buff expired: count down the sleep period, then hide the view
        buffView.sleepTimer = new CountDownTimerUtil(sleepSeconds * 1000, 1000L) {

            @Override
            public final void onTick(long millisUntilFinished) {
                // For example, 125000 ms gives 125 s, shown as 02:05.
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
                // Hidden only after the sleep period ends.
                buffView.setVisibility(View.GONE);
            }
        };
        buffView.sleepTimer.start();
    }
}
