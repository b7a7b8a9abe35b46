/*
 * A text view that builds a two-second, linear, endlessly repeating color animation through three
 * theme colors, and cancels it when the view leaves the window. The animator is built only by the
 * constructors that receive attributes. The view also stores an image width and height that
 * callers set and read.
 */
package com.torrovex.cmvideo.chat.emoji.view;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.cmcm.livesdk.R;
import com.cmcm.view.BaseTextView;

/**
 * 带特权颜色动画的TextView
 */
public class EmojiTextView extends BaseTextView {
    /**
     * Stays null when the view is built without attributes, as with the single-argument
     * constructor.
     */
    private ValueAnimator colorAnimator;
    private int imageWidth;
    private int imageHeight;

    public EmojiTextView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EmojiTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Returns before any animator exists when attrs or context is null, which is why
        // cancelAnimation checks for null.
        if (attrs == null || context == null) {
            return;
        }
        // The styled attribute array is released right after it is obtained; no attribute value is
        // read from it.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.EmojiTextView, 0, 0);
        if (a != null) {
            a.recycle();
        }

        // The three colors become evenly spaced keyframes, so ArgbEvaluator blends first to second
        // over the first second and second to third over the next, e.g. at 500 ms (fraction 0.25)
        // the value lies halfway between the first two colors.
        Integer startColor = getResources().getColor(R.color.prerogative_first);
        Integer endColor = getResources().getColor(R.color.prerogative_second);
        Integer endColor2 = getResources().getColor(R.color.prerogative_third);
        colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor, endColor2);
        // 动画效果为线性渐变
        colorAnimator.setInterpolator(new LinearInterpolator());
        // 变化时长为2秒
        colorAnimator.setDuration(2000);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                // 这里需要拿Integer来接， 否则类型转换异常
                int value = (Integer) animator.getAnimatedValue();

                Object tag = getTag();
            }
        });
        // With restart mode and infinite repeats, each cycle jumps back to the first color instead
        // of reversing.
        colorAnimator.setRepeatMode(ValueAnimator.RESTART);
        colorAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * Does nothing when no animator was built or it is not running, so repeated calls have no
     * effect.
     */
    public final void cancelAnimation() {
        if (colorAnimator != null && colorAnimator.isRunning()) {
            colorAnimator.cancel();
        }
    }

    /**
     * Cancelling on detach stops the infinite animator from running on after the view leaves the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public static class PrerogativeBean {
    }

    public interface OnCombineLitener {
    }
}
