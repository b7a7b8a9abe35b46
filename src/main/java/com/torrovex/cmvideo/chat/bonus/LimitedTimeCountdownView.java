/*
 * Shows a 56 dp countdown badge with a background image, a strike text and the remaining time,
 * counting down once per second with MyCountDownTimer. bind stores the data and restarts the
 * timer. The view appears only while the timer runs and the rootBoardView set by the caller is on
 * screen. It re-checks this whenever its own or an ancestor's visibility changes, and it reports
 * the actual shown state with extraInfo to the CountdownTimerListener. The stopped flag ties the
 * timer to these checks: it is false only between a start and the next stop or finish.
 */
package com.torrovex.cmvideo.chat.bonus;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.util.MyCountDownTimer;
import com.cmcm.view.FrescoImageWarpper;
import com.ralviria.recordlib.service.util.LogHelper;

public class LimitedTimeCountdownView extends FrameLayout {

    private static final String TAG = "LimitedTimeCountdownView";

    private TextView countDownTimeView;
    private TextView strikeContentView;
    private FrescoImageWarpper bgImage;
    private MyCountDownTimer countDownTimer;

    /**
     * Board whose on-screen state gates this view. While it is null, neither bind nor a visibility
     * change ever shows the countdown.
     */
    public View rootBoardView;
    public CountdownTimerListener countdownListener;


    /**
     * These fields keep the values from the last bind call.
     */
    public long remainingSeconds;//剩余时间/秒
    public String imageUrl;
    public String strikeText;
    public String extraInfo;

    private boolean stopped = true;

    public LimitedTimeCountdownView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public LimitedTimeCountdownView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LimitedTimeCountdownView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_leader_board_count_down, this);
        // Fixes the view at 56 by 56 dp and centers it horizontally, replacing any layout params
        // given earlier.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.height = DimenUtils.dp2px(56.0f);
        layoutParams.width = DimenUtils.dp2px(56.0f);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(layoutParams);

        countDownTimeView = (TextView) findViewById(R.id.count_down_time_tv);
        strikeContentView = (TextView) findViewById(R.id.strike_content);
        bgImage = (FrescoImageWarpper) findViewById(R.id.bg_img);
    }

    private void setCountDownText(long result) {
        if (countDownTimeView != null) {
            // Negative values are ignored, and the seconds are cast to int for formatSeconds.
            if (result >= 0) {
                String formatTime = MyCountDownTimer.formatSeconds((int) result);
                countDownTimeView.setText(formatTime);
            }
        }
    }

    private void startCountDownTimer(long times) {
        // A negative duration starts nothing and leaves any running timer in place, because the
        // stop comes after this check.
        if (times < 0) {
            return;
        }
        // Stops a previous timer so that only one timer ticks at a time.
        stopCountDown();
        // The duration is given in milliseconds with one tick per second, e.g. 90 s becomes 90000
        // ms.
        countDownTimer = new MyCountDownTimer(times * 1000, 1000);
        countDownTimer.listener = new MyCountDownTimer.CountDownLitener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors to whole seconds, e.g. 89500 ms shows as 89.
                long frequent = (millisUntilFinished / 1000);
                setCountDownText(frequent);
            }

            @Override
            public void onFinish() {
                LogHelper.d(TAG, "startCountDownTimer onFinish");
                // Set before hiding, so the visibility change caused by the hide sees the timer as
                // stopped and keeps the view hidden.
                stopped = true;
                showCountdown(false);
            }
        };
        countDownTimer.start();
        // stopped becomes false only here, after the timer has started.
        stopped = false;
    }

    /**
     * Marks the countdown stopped and cancels and drops any timer. The listener is cleared first,
     * so the old timer keeps no callback into this view.
     */
    public final void stopCountDown() {
        stopped = true;
        if (countDownTimer != null) {
            countDownTimer.listener = null;
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public final void showCountdown(boolean show) {
        LogHelper.d(TAG, "show = " + show);
        // The listener receives isViewShown(this) rather than show, so a view made visible under a
        // hidden ancestor still reports false.
        setVisibility(show ? View.VISIBLE : View.GONE);
        if (this.countdownListener != null) {
            countdownListener.onCountdownChanged(isViewShown(this), extraInfo);
        }
    }

    /**
     * Always stops the old timer first. A positive time restarts the timer and sets the text and
     * image, while zero or less hides the view.
     */
    public final void bind(String imageUrl, long remainingSeconds, String strikeText, String extraInfo) {
        this.imageUrl = imageUrl;
        this.remainingSeconds = remainingSeconds;
        this.strikeText = strikeText;
        this.extraInfo = extraInfo;

        stopCountDown();
        if (remainingSeconds > 0) {
            startCountDownTimer(remainingSeconds);
            // The view is made visible only if the board is on screen; otherwise it waits for a
            // later visibility change.
            if (isRootBoardShown()) {
                showCountdown(true);
            }

            strikeContentView.setText(strikeText);
            bgImage.displayImage(imageUrl, R.drawable.default_round_img, null);
        } else {
            showCountdown(false);
        }
    }

    /**
     * Walks up the parents while each view is VISIBLE. It returns true on reaching a parent that
     * is not a View, as at the window root of an attached hierarchy. A null parent, meaning a
     * detached view, or any view that is not VISIBLE gives false.
     */
    private static boolean isViewShown(View view) {
        while (view.getVisibility() == View.VISIBLE) {
            ViewParent parent = view.getParent();
            if (parent == null) {
                return false;
            }
            if (!(parent instanceof View)) {
                return true;
            }
            view = (View) parent;
            if (view != null) {
                continue;
            }
            return false;
        }
        return false;
    }

    private boolean isRootBoardShown() {
        return rootBoardView != null && isViewShown(rootBoardView);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        showCountdown(isRootBoardShown() && !stopped);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopCountDown();
    }

    public void setCountdownTimerListener(CountdownTimerListener listener) {
        this.countdownListener = listener;
    }

    public void setRootBoardView(View rootBoardView) {
        this.rootBoardView = rootBoardView;
    }

    public interface CountdownTimerListener {
        void onCountdownChanged(boolean hasCountdown, String extraInfo);
    }
}
