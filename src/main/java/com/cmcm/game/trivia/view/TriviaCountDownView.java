/*
 * Draws a circular countdown: a filled background circle with a stroked arc on top that shrinks
 * from a full ring to nothing at a constant rate. setSecond builds and starts a ValueAnimator
 * whose updates write sweepAngle and request a redraw, and onDraw paints from that value.
 * setColors supplies the two paint colors.
 */
package com.cmcm.game.trivia.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.cmcm.live.utils.DimenUtils;

public class TriviaCountDownView extends View {
    private Paint progressPaint = new Paint();
    private Paint backgroundPaint = new Paint();
    private ValueAnimator animator;
    private long seconds = 6L;
    /**
     * 270 degrees is the top of the circle in canvas angles, so the arc always ends at twelve
     * o'clock.
     */
    private float startAngle = 270.0F;
    private int strokeWidth = DimenUtils.dpToPx(4.0F);

    float sweepAngle = 0;

    public TriviaCountDownView(Context context) {
        super(context);
    }

    public TriviaCountDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TriviaCountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the update listener from posting redraws after the view leaves the
        // window.
        if (this.animator != null) {
            this.animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the oval by half the stroke so the stroke stays inside the bounds; with a 4dp
        // stroke the oval is inset 2dp on each side.
        int strokePadding = this.strokeWidth / 2;
        RectF oval = new RectF((float) strokePadding, (float) strokePadding, (float) (canvas.getWidth() - strokePadding), (float) (canvas.getHeight() - strokePadding));
        this.progressPaint.setStrokeWidth((float) this.strokeWidth);
        // After setSecond the background paint uses FILL style, so this full arc renders as a
        // filled disc under the progress arc.
        canvas.drawArc(oval, 0.0F, 360.0F, false, this.backgroundPaint);
        // Starting at startAngle minus the sweep and sweeping forward ends the arc at the top; as
        // the sweep falls from 360 to 0 the arc retreats toward twelve o'clock.
        canvas.drawArc(oval, this.startAngle - this.sweepAngle, this.sweepAngle, false, this.progressPaint);
    }

    public void setSecond(long second) {
        // One second is taken off: setSecond(6) gives a 5000 ms animation and setSecond(1) gives
        // zero. Lower values give a negative duration, which setDuration rejects with an
        // exception.
        this.seconds = second - 1L;
        this.progressPaint.setAntiAlias(true);
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setStrokeJoin(Paint.Join.ROUND);
        this.progressPaint.setStrokeCap(Paint.Cap.ROUND);
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        // A new animator is made on every call and the previous one is cancelled first.
        if (this.animator != null) {
            this.animator.cancel();
        }
        this.animator = ObjectAnimator.ofFloat(new float[]{360.0F, 0.0F});
        this.animator.setDuration(this.seconds * 1000L);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                sweepAngle = (Float) animator.getAnimatedValue();
                postInvalidate();
            }
        });
        this.animator.setInterpolator(new LinearInterpolator());
        this.animator.start();
        postInvalidate();
    }

    /**
     * No redraw is requested here; new colors appear on the next draw, such as the next animator
     * update.
     */
    public final void setColors(int progressColor, int backgroundColor) {
        this.progressPaint.setColor(progressColor);
        this.backgroundPaint.setColor(backgroundColor);
    }

}
