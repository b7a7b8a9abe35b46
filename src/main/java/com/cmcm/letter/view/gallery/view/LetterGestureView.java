/*
 * Lets the user drag this layout downward to dismiss it. onInterceptTouchEvent observes touches
 * without taking them from children, and moves and shrinks the view to follow a one-finger
 * downward drag. On release it plays a shrink-and-fade dismissal past a threshold, or snaps back
 * otherwise. Callbacks reach the OnSwipeListener only while an OnCanSwipeListener is also set.
 */
package com.cmcm.letter.view.gallery.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.cmcm.live.utils.DimenUtils;

public class LetterGestureView extends RelativeLayout {
    /**
     * Converts drag distance to scale: dragging half this height reaches the 0.5 floor.
     */
    private static final int screenHeight = DimenUtils.getScreenHeight();
    private boolean swiping;
    private float startTranslationX;
    private float startTranslationY;
    private float downRawY;
    private float downRawX;
    private OnSwipeListener swipeListener;
    private OnCanSwipeListener gestureListener;
    /**
     * Set when a secondary finger lifts; it blocks dragging until UP or CANCEL clears it.
     */
    private boolean multiTouch;

    public LetterGestureView(Context context) {
        this(context, null);
    }

    public LetterGestureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterGestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Consumes events that no child handles, so they do not pass to views behind this layout.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Start points from which every later move is applied as an offset.
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startTranslationY = getTranslationY();
                startTranslationX = getTranslationX();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                multiTouch = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;

                if (event.getPointerCount() == 1 && !multiTouch) {
                    // A drag starts only when it goes downward, is mostly vertical and passes
                    // twice the touch slop: with a slop of 8, dy 30 and dx 10 pass because 30 > 16
                    // and 10 < 15; once swiping, every move is followed.
                    if ((dy > 0 && Math.abs(dy) > ViewConfiguration.get(this.getContext()).getScaledTouchSlop() * 2 && Math.abs
                            (dx) < Math.abs(dy) / 2) || swiping) {


                        // Passes the raw offset in pixels, not a fraction.
                        if (gestureListener != null && swipeListener != null) swipeListener.onSwiping(dy);
                        setBackgroundColor(Color.TRANSPARENT);

                        swiping = true;

                        setTranslationY(startTranslationY + dy);
                        setTranslationX(startTranslationX + dx);
                        // On a 2000 px screen, dy 500 gives a scale of 0.75, and any dy of 1000 or
                        // more is clamped to 0.5.
                        float scale = 1 - dy / screenHeight;
                        if (scale < 0.5f) scale = 0.5f;
                        setScaleX(scale);
                        setScaleY(scale);
                    }

                    //手指上划，放弃操作
                    if (dy < 0) {
                        resetPosition();
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (swiping && !multiTouch) {
                    swiping = false;
                    // The 166 px cut-off applies to the translation, which includes any offset the
                    // view already had at the down event.
                    if (getTranslationY() > 166) {
                        // Recomputed from the release point so the dismissal starts from the
                        // current scale.
                        dy = event.getRawY() - downRawY;
                        float scale = 1 - dy / screenHeight;
                        if (scale < 0.5f) scale = 0.5f;

                        if (gestureListener != null && swipeListener != null) swipeListener.onSwipeDismiss();

                        animateDismiss(scale, scale);
                        break;
                    }
                }
                // Reached on every other UP or CANCEL, even when no drag began, so taps also
                // trigger onSwipeCancel.
                swiping = false;
                multiTouch = false;

                resetPosition();

                if (gestureListener != null && swipeListener != null) swipeListener.onSwipeCancel();
                break;
        }
        return false;
    }


    /**
     * Over 250 ms the view shrinks to 0.3, fades out and slides back to the origin, then
     * onDismissed is called; alpha stays 0 until resetPosition runs.
     */
    public final void animateDismiss(float startScaleX, float startScaleY) {

        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(LetterGestureView.this, SCALE_X, startScaleX, 0.3f);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(LetterGestureView.this, SCALE_Y, startScaleY, 0.3f);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(LetterGestureView.this, ALPHA, 1, 0);
        ObjectAnimator animatorTranslationX = ObjectAnimator.ofFloat(LetterGestureView.this, TRANSLATION_X, getTranslationX(), 0);
        ObjectAnimator animatorTranslationY = ObjectAnimator.ofFloat(LetterGestureView.this, TRANSLATION_Y, getTranslationY(), 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(250);
        animatorSet.play(animatorScaleX).with(animatorScaleY).with(animatorAlpha).with(animatorTranslationX).with(animatorTranslationY);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (gestureListener != null && swipeListener != null) swipeListener.onDismissed();
            }
        });

        animatorSet.start();
    }

    /**
     * Undoes every drag effect and restores the black background that was cleared when dragging
     * began.
     */
    private void resetPosition() {
        setAlpha(1);
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1f);
        setScaleY(1f);
        setBackgroundColor(Color.BLACK);
    }


    public void setOnSwipeListener(OnSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }


    public void setOnGestureListener(OnCanSwipeListener onGestureListener) {
        this.gestureListener = onGestureListener;
    }

    public interface OnSwipeListener {
        void onSwiping(float progress);

        void onSwipeCancel();

        void onSwipeDismiss();

        void onDismissed();
    }

    /**
     * Declares no methods; a non-null instance only gates the swipe callbacks.
     */
    public interface OnCanSwipeListener {
    }
}
