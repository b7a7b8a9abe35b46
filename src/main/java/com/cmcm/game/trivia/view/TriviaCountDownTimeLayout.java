/*
 * Shows a trivia countdown: the prize amount, the remaining time as text, a guide list and a top
 * banner, and it plays a Lottie intro animation over the last ten seconds. Unless animations are
 * disabled, the constructor starts loadBeginAnimation. That method polls once a second through the
 * handler until the cached animation JSON can be opened, then marks the composition ready. The
 * host drives the view by calling setTime once per tick. At ten seconds a ready animation is
 * started, and when it finishes an update listener hides the timer, guide and banner.
 */
package com.cmcm.game.trivia.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.LocaleUtil;
import com.cmcm.game.trivia.data.GuideTriviaBean;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.R;
import com.cmcm.util.VideoDownloader;
import com.cmcm.view.ServerFrescoImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class TriviaCountDownTimeLayout extends FrameLayout {

    private RelativeLayout rootView;
    private TextView timeText;
    private TextView moneyText;
    private LottieAnimationView animationView;
    private TriviaGuideFramelayout guideLayout;
    private List<GuideTriviaBean> guideList;
    private ServerFrescoImage topBackground;
    private View topRootLayout;

    /**
     * Set only after the Lottie composition has loaded; setTime reads it to decide whether to
     * start the animation at ten seconds, and clears it once it has.
     */
    private boolean animationReady = false;

    /**
     * Message code for the handler; a message carrying it reruns loadBeginAnimation, which is how
     * the one-second retry loop is driven.
     */
    private final int startValue = 1;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == startValue) {
                loadBeginAnimation();
            }
        }
    };

    /**
     * Shown in the prize text at construction until setMoney replaces it.
     */
    private String money = "500";

    public TriviaCountDownTimeLayout(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_live_trivia_count_down_time, this);
        rootView = (RelativeLayout) findViewById(R.id.root_view);
        timeText = (TextView) findViewById(R.id.trivia_describe);
        moneyText = (TextView) findViewById(R.id.trivia_time);
        animationView = (LottieAnimationView) findViewById(R.id.animation_view);
        guideLayout = (TriviaGuideFramelayout) findViewById(R.id.guide_trivia_layout);
        topBackground = (ServerFrescoImage) findViewById(R.id.trivia_top_bg);
        topRootLayout = findViewById(R.id.trivia_top_rl_new);
        if (money != null) {
            moneyText.setText(money);
        }

        if (guideList != null) {
            guideLayout.setData(guideList);
        }

        if (!CommonsSDK.isAnimationDisabled()) {
            // The listener removes itself once the animation fraction reaches 1, so the hiding
            // runs once; it hides the animation, time text, guide and banner but leaves the prize
            // text visible.
            animationView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = animation.getAnimatedFraction();
                    if (animatedValue >= 1) {
                        animationView.removeUpdateListener(this);
                        animationView.setVisibility(GONE);
                        timeText.setVisibility(GONE);
                        guideLayout.setVisibility(GONE);
                        topRootLayout.setVisibility(View.GONE);
                    }
                }
            });
            loadBeginAnimation();
        }

        // The alternate top background is loaded only when the current locale's country is TW;
        // other locales keep what the layout provides.
        if (TextUtils.equals(LocaleUtil.getLocale().getCountry(), "TW")) {
            topBackground.loadWithRetry("trivia_personal_bg_tw.png", 3);
        }
    }

    /**
     * Stores the amount and updates the prize text at once when the view exists.
     */
    public void setMoney(String money) {
        this.money = money;
        if (moneyText != null) {
            moneyText.setText(money);
        }
    }

    /**
     * Pads single digits with a leading zero, so 7 gives 07; negative values and values from 10 up
     * are returned unchanged.
     */
    private static String formatTwoDigits(int v) {
        if (v >= 0 && v < 10) {
            return "0" + Integer.toString(v);
        }
        return String.valueOf(v);
    }

    /**
     * Expects remaining seconds. At 1 or less the guide and banner are hidden, the banner only
     * when the guide view exists; negative values then stop here and leave the text as it was.
     */
    public void setTime(long time) {
        if (time <= 1) {
            if (guideLayout != null) {
                guideLayout.setVisibility(GONE);
                if (topRootLayout != null) {
                    topRootLayout.setVisibility(GONE);
                }
            }
        }
        if (time < 0) {
            return;
        }

        // ten seconds left: start the loaded begin animation at the matching progress
        if (time == 10 && animationReady) {
            // With time fixed at 10 this becomes 11, so progress is 1 - 11/11 = 0 and the
            // animation plays from its first frame.
            long animationPlayTime = time;
            animationPlayTime += 1;
            if (topRootLayout != null) {
                topRootLayout.setVisibility(View.GONE);
            }
            if (guideLayout != null) {
                guideLayout.setVisibility(GONE);
            }

            // Skipped if already playing, so a running animation is not rewound to the start.
            if (!animationView.isAnimating()) {
                float progress = 1 - animationPlayTime / 11.0F;
                animationView.setProgress(progress);
                animationView.playAnimation();
            }
            // Cleared so a later tick of 10 cannot start it again, and so the hide at zero below
            // no longer applies.
            animationReady = false;
        }
        if (timeText != null) {
            String showTime;
            int realTime = (int) time;
            if (realTime < 0) {
                showTime = "0";
            } else if (realTime <= 10) {
                showTime = String.valueOf(realTime);
            } else if (realTime >= 3600) {
                // For 3725: hours 1, minutes (3725 - 3600) / 60 = 2, seconds 3725 % 60 = 5, shown
                // as 01:02:05.
                int hours = realTime / 3600;
                int minutes = (realTime - hours * 3600) / 60;
                int seconds = realTime % 60;

                showTime = formatTwoDigits(hours) + ":" + formatTwoDigits(minutes) + ":" + formatTwoDigits(seconds);
            } else {
                // For 125: minutes 2, seconds 5, shown as 02:05.
                int minutes = realTime / 60;
                int seconds = realTime % 60;

                showTime = formatTwoDigits(minutes) + ":" + formatTwoDigits(seconds);
            }

            timeText.setText(showTime);
        }
        // Because the flag is cleared when the animation starts at 10, this hides the whole view
        // only when the composition is ready but that start did not run.
        if (animationReady && time == 0) {
            setVisibility(GONE);
        }
    }

    /**
     * Clears pending retries before either branch, so at most one delayed message is queued. If
     * the cached JSON cannot be opened yet, it retries one second later. Otherwise it hands the
     * stream to Lottie's composition factory; on load it installs the composition, sets
     * animationReady and closes the stream.
     */
    private void loadBeginAnimation() {
        VideoDownloader.getInstance();
        final InputStream inputStream = VideoDownloader.openCachedStream("trivia_begin_json.json");
        if (inputStream == null) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(startValue, 1000L);
        } else {
            handler.removeCallbacksAndMessages(null);
            LottieComposition.Factory.fromInputStream(inputStream, new OnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(LottieComposition composition) {
                    TriviaCountDownTimeLayout.this.animationView.setComposition(composition);
                    animationReady = true;
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops queued retries so loadBeginAnimation stops polling once the view leaves the
        // window.
        handler.removeCallbacksAndMessages(null);
        if (animationView != null && animationView.isAnimating()) {
            animationView.cancelAnimation();
        }
    }

    /**
     * Keeps the list and, when the guide view exists, passes it straight to it.
     */
    public void setGuidelist(List<GuideTriviaBean> list) {
        guideList = list;
        if (guideLayout != null) {
            guideLayout.setData(list);
        }
    }
}
