/*
 * Shows a name label with a looping highlight: a light sweep across the FlashTextView, followed by
 * an icon that spins in and out, repeated while enabled. setupViews inflates the text and icon and
 * builds one AnimatorSet that plays the 1500ms sweep and then the 1200ms icon animation. When the
 * set ends, its listener calls tryToStartAnim again, which is what makes it loop. A cycle starts
 * only while playAnimation is set, the last reported visibility is VISIBLE, the layout is attached
 * and the set exists. setAnimatorState and onVisibilityChanged change those inputs, and stopAnim
 * cancels the set and restores the idle look.
 */
package com.cmcm.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.run.MainThreadHandler;
import com.cmcm.livesdk.R;

public class FlashNameLayout extends FrameLayout {

    public final String TAG = "FlashNameLayout " + getId();
    private FlashTextView textView;
    private ImageView iconView;
    private AnimatorSet animatorSet;
    private boolean playAnimation = false;
    /**
     * Last visibility passed to onVisibilityChanged, which may belong to an ancestor; it starts as
     * VISIBLE.
     */
    private int visibleState = VISIBLE;

    public FlashNameLayout(@NonNull Context context) {
        super(context);
        setupViews();
    }

    public FlashNameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public FlashNameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    @RequiresApi
    public FlashNameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupViews();
    }

    private void setupViews() {
        // Inflating with this as the root attaches the children to this FrameLayout, so root is
        // this view.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.flashname_item, this);
        textView = (FlashTextView) root.findViewById(R.id.tv);
        iconView = (ImageView) root.findViewById(R.id.iv);
        // reset runs before the set is built, so here it only applies the idle style (color -1,
        // which is opaque white as an ARGB int, with normal weight) and hides the icon.
        reset();
        // If either view is missing, no set is built and the layout never animates.
        if (textView != null && iconView != null) {
            ValueAnimator va5 = ValueAnimator.ofFloat(0f, 1f);
            va5.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    if (textView != null) {
                        // Moves FlashTextView's sweep from 0 to 1; the icon is hidden on each
                        // frame so it stays gone during the sweep.
                        textView.setTransX(value);
                        textView.postInvalidate();
                    }
                    if (iconView != null) {
                        iconView.setVisibility(GONE);
                    }

                }
            });
            va5.setInterpolator(new LinearInterpolator());
            va5.setDuration(1500);

            // The keyframes are evenly spaced in fraction: the icon grows in, holds at full size,
            // then shrinks out, with the decelerate interpolator reshaping that timing.
            ValueAnimator vaIcon = ValueAnimator.ofFloat(0f, 1, 1, 0);
            vaIcon.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scale = 1;
                    if (textView != null) {
                        // The icon scale follows text size relative to 39px, truncated to an int
                        // first; a 52.5px text gives 52/39, about 1.33.
                        scale = (int) textView.getTextSize() / 39f;
                    }
                    float value = (float) animation.getAnimatedValue();
                    if (iconView != null) {
                        iconView.setVisibility(VISIBLE);
                        iconView.setScaleX(value * scale);
                        iconView.setScaleY(value * scale);
                        iconView.setAlpha(value);
                        // At value 1 the rotation is -360, so the icon turns a full circle
                        // counterclockwise while growing and turns back while shrinking.
                        iconView.setRotation(-360 * value);
                    }
                }
            });
            vaIcon.setInterpolator(new DecelerateInterpolator());
            vaIcon.setDuration(1200);


            animatorSet = new AnimatorSet();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    // A cancel restores the idle look: the icon is gone and the sweep is off.
                    resetState();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    //after this animation stoped, we should check if to the next loop
                    MainThreadHandler.b(new Runnable() {
                        @Override
                        public void run() {
                            new StringBuilder("3333333333333333onAnimationEnd: ").append(playAnimation)
                                    .append(" ").append(visibleState == VISIBLE).append("  ")
                                    .append(isAttachedToWindow());
                            tryToStartAnim();
                        }
                    });
                }
            });
            animatorSet.playSequentially(va5, vaIcon);
        }
    }

    private void resetState() {
        if (iconView != null) {
            iconView.setVisibility(GONE);
        }
        if (textView != null) {
            // -1 is not above 0, so FlashTextView draws no sweep until a new value arrives.
            textView.setTransX(-1f);
            textView.postInvalidate();
        }
    }

    /**
     * After reset the set is null, and setupViews is the only place that builds one, so later
     * tryToStartAnim calls start nothing.
     */
    public final void reset() {
        setAnimatorState(false, -1);
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        this.visibleState = visibility;
        // Any other value, INVISIBLE or GONE, cancels the set and resets the look.
        if (visibility == VISIBLE) {
            tryToStartAnim();
        } else {
            stopAnim();
        }
    }

    private void tryToStartAnim() {
        new StringBuilder("tryToStartAnim: playAnim ").append(playAnimation).append(" visibleState ")
                .append(visibleState == VISIBLE).append(" isAttachedToWindow() ").append(isAttachedToWindow())
                .append(" start ").append(animatorSet != null ? Boolean.valueOf(animatorSet.isStarted()) : null);
        // The isStarted check keeps start from being called on a set that is already started.
        if (playAnimation && visibleState == VISIBLE && isAttachedToWindow() && animatorSet != null && !animatorSet.isStarted()) {
            animatorSet.start();
        }
    }

    private void stopAnim() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        resetState();
    }


    public TextView getTextView() {
        return textView;
    }

    public final void setAnimatorState(boolean play, int textColor) {
        // Empty text forces playAnimation off whatever play asks; for example,
        // setAnimatorState(true, c) on an empty label applies color c and stops.
        this.playAnimation = (textView != null && TextUtils.isEmpty(textView.getText())) ? false : play;
        new StringBuilder("11111111111111111setAnimatorState: ").append(playAnimation);
        if (playAnimation) {
            if (textView != null){
                // Playing uses a fixed bold highlight color, so textColor only matters when not
                // playing.
                textView.setTextColor(0xfff4c471);
                textView.setTypeface(null, Typeface.BOLD);
            }
            tryToStartAnim();
        } else {
            if (textView != null) {
                textView.setTextColor(textColor);
                textView.setTypeface(null,Typeface.NORMAL);
            }
            // stopAnim resets the icon and sweep even when no set exists.
            stopAnim();
        }
    }
}
