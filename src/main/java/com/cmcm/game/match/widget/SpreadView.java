/*
 * Draws concentric ripple circles from the view center, one for each entry in progress, each
 * growing to 150 dp while fading in and then out. Progress values come from outside through the
 * public arrays. While animating is true, each draw requests another. stopAnimations ends the
 * animators and hides the view.
 */
package com.cmcm.game.match.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.cmcm.live.utils.DimenUtils;

public class SpreadView extends View {

    private Paint paint;

    private final float maxRadius = DimenUtils.dpToPx(150);
    private final float maxAlpha = 145;

    public ValueAnimator[] animators;
    public float[] progress;
    boolean animating;

    /**
     * Each animator runs from 0 to 1 over 1500 ms, restarting forever, on a decelerating curve,
     * which matches the progress range onDraw expects.
     */
    public static ValueAnimator createAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new DecelerateInterpolator(1.5f));
        return animator;
    }

    public SpreadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xff7010d9);

        animators = new ValueAnimator[3];
        progress = new float[animators.length];
    }

    public SpreadView(Context context) {
        this(context, null);
    }

    public SpreadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;

        for (float p : progress) {
            // Alpha peaks halfway: at p = 0.5 it is 145 * 0.5 = 72, and it is 0 at both p = 0 and
            // p = 1.
            paint.setAlpha((int) (maxAlpha * Math.min(p, 1 - p)));
            float radius = maxRadius * p;
            canvas.drawCircle(cx, cy, radius, paint);
        }
        if (animating) {
            postInvalidate();
        }
    }

    public final void stopAnimations() {
        animating = false;
        if (this.animators.length > 0) {
            ValueAnimator animator;
            for (ValueAnimator valueAnimator : this.animators) {
                animator = valueAnimator;
                // Null slots are skipped, since the constructor leaves every slot of the array
                // null.
                if (animator != null && animator.isRunning()) {
                    animator.end();
                    animator.cancel();
                }
            }
            setVisibility(INVISIBLE);
        }
    }
}
