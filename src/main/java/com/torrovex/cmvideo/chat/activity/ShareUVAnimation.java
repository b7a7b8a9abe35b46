/*
 * Animates a rise in the share uv count beside the share button: an increment label fades in,
 * slides up and fades out, then the total label shows the new value. animateIncrease sets up the
 * views and animators through the stored Handler and marks the Delegate as animating. When the
 * sequence ends or is cancelled, it asks the Delegate for the latest count and starts another run
 * from the shown value if the count has grown. formatCount formats every number both labels show.
 */
package com.torrovex.cmvideo.chat.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;

import java.text.DecimalFormat;

public class ShareUVAnimation {

    /**
     * 分享按钮
     */
    View shareIcon;
    /**
     * 分享uv数
     */
    TextView totalText;
    /**
     * Kept transparent: each run sets its alpha to 0 at the start, and again when the run ends or
     * is cancelled.
     */
    View placeholderView;
    /**
     * 分享uv数增量
     */
    TextView increaseText;
    /**
     * Must be non-null before animateIncrease runs, because the callbacks call it without a check.
     */
    Delegate delegate;
    private Handler handler;

    public interface Delegate {
        /**
         * 获取最新count值
         */
        int getCount();

        /**
         * 通知是否正在动画
         * @param isAnim 是否正在动画
         */
        void setAnimating(boolean isAnim);
    }

    public ShareUVAnimation(View shareIcon, TextView totalText, View placeholderView, TextView increaseText, Handler handler, Delegate delegate) {
        this.shareIcon = shareIcon;
        this.totalText = totalText;
        this.placeholderView = placeholderView;
        this.increaseText = increaseText;
        this.delegate = delegate;
        this.handler = handler;
    }

    /**
     * 包括显示动画、隐藏动画
     */
    public final void animateIncrease(final int from, final int to) {
        CommonsSDK.runOnHandler(handler, new Runnable() {
            @Override
            public void run() {
                // If any view is missing, the run stops before setAnimating(true), so the delegate
                // is never flagged as animating for a run that never started.
                if (shareIcon == null || totalText == null
                        || placeholderView == null || increaseText == null) {
                    return;
                }
                delegate.setAnimating(true);
                shareIcon.setAlpha(1f);
                placeholderView.setAlpha(0f);
                // Undoes what the previous run left behind: the label ended 40dp up and
                // transparent, so it is moved back before it fades in again.
                increaseText.setTranslationY(0f);
                increaseText.setAlpha(0f);
                // The label shows the difference, e.g. from 120 to 125 gives +5, while the total
                // keeps the old value until the slide finishes.
                increaseText.setText("+" + formatCount(to - from));
                totalText.setText(formatCount(from));
                // show
                ObjectAnimator show = ObjectAnimator.ofFloat(increaseText, View.ALPHA, 0f, 1f).setDuration(400);
                // hide
                ObjectAnimator hide = ObjectAnimator.ofFloat(increaseText, View.ALPHA, 1f, 0f).setDuration(800);
                ObjectAnimator moveUp = ObjectAnimator.ofFloat(increaseText, View.TRANSLATION_Y, 0f, -DimenUtils.dpToPx(40f)).setDuration(800);
                AnimatorSet showsHide = new AnimatorSet();
                // The first set plays a 400 ms fade-in and then an 800 ms slide-up. The second set
                // plays the 800 ms fade-out after it, so one run takes about 2000 ms.
                showsHide.play(show).before(moveUp);
                showsHide.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The total switches to the new value as soon as the slide ends, before
                        // the fade-out plays.
                        totalText.setText(formatCount(to));
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        delegate.setAnimating(false);
                        placeholderView.setAlpha(0f);
                        increaseText.setAlpha(0f);
                        shareIcon.setAlpha(1f);
                        totalText.setText(formatCount(to));
                        // Picks up counts that arrived during the run. If the delegate now reports
                        // more than to, a new run goes from to up to that value, e.g. to 125 and
                        // count 130 shows +5 next.
                        int newTo = delegate.getCount();
                        if (newTo > to) {
                            animateIncrease(to, newTo);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                });

                AnimatorSet hideShows = new AnimatorSet();
                hideShows.play(hide).after(showsHide);
                hideShows.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Restores the resting look and clears the flag once the whole sequence
                        // has finished. An equal or smaller count ends the chain.
                        delegate.setAnimating(false);
                        placeholderView.setAlpha(0f);
                        increaseText.setAlpha(0f);
                        shareIcon.setAlpha(1f);
                        totalText.setText(formatCount(to));
                        int newTo = delegate.getCount();
                        if (newTo > to) {
                            animateIncrease(to, newTo);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        delegate.setAnimating(false);
                        placeholderView.setAlpha(0f);
                        increaseText.setAlpha(0f);
                        shareIcon.setAlpha(1f);
                        totalText.setText(formatCount(to));
                        int newTo = delegate.getCount();
                        if (newTo > to) {
                            animateIncrease(to, newTo);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                });
                hideShows.start();
            }
        });


    }

    /**
     * Formats a count for display: 10000 and above is capped at 10K+, 1000 to 9999 is shown in
     * thousands with one decimal, and lower values are printed as they are.
     */
    public static String formatCount(int count) {
        if (count >= 10000) {
            return "10K+";
        }
        if (count >= 1000) {
            // The pattern keeps one decimal digit, e.g. 1500 gives 1.5K and 1000 gives 1.0K, while
            // 9999 rounds up to 10.0K.
            DecimalFormat decimalFormat = new DecimalFormat("#.0");
            return decimalFormat.format(count / 1000.0) + "K";
        }
        return String.valueOf(count);
    }
}
