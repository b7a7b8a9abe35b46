/*
 * Draws a looping loader of two filled circles, pink and cyan, that swing left and right through
 * the view's center in opposite phase while their radii grow and shrink, so the pair looks like it
 * orbits. The constructor builds one AnimatorSet of four infinitely repeating animators on a
 * shared one-second linear timeline. Two of them write each Ball's radius through its setter, and
 * two write each Ball's centerX as the view center plus travelDistance times an offset from -1 to
 * 1. onDraw reads those Ball fields, and the attach, detach and visibility hooks start or end the
 * set.
 */
package com.cmcm.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.cmcm.live.utils.DimenUtils;

public class CircleRotateLoadingView extends View {

  /**
   * Converted to pixels once, when the class loads, so every instance shares these values.
   */
  private static final int largeRadiusDefault = DimenUtils.dpToPx(7);
  private static final int smallRadiusDefault = DimenUtils.dpToPx(4);
  private static final int travelDistanceDefault = DimenUtils.dpToPx(17);

  private static final int pinkColor = Color.parseColor("#FF42FF");
  private static final int cyanColor = Color.parseColor("#00FEFF");

  private float largeRadius = largeRadiusDefault;
  private float smallRadius = smallRadiusDefault;

  /**
   * Largest horizontal offset of a ball from the center, reached when its translation value is -1
   * or 1.
   */
  private int travelDistance = travelDistanceDefault;

  /**
   * Set in onSizeChanged and onMeasure; both translation listeners add their offset to centerX,
   * and onDraw uses centerY for both balls.
   */
  private float centerX;
  private float centerY;

  /**
   * Length in ms of one full cycle, applied to the whole set.
   */
  private long duration = 1000;

  private Paint paint;

  private Ball pinkBall = new Ball();
  private Ball cyanBall = new Ball();

  private AnimatorSet animatorSet;

  public CircleRotateLoadingView(Context context) {
    this(context, null);
  }

  public CircleRotateLoadingView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CircleRotateLoadingView(Context context, AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    pinkBall.color = pinkColor;
    cyanBall.color = cyanColor;
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Every radius keyframe list starts and ends on this midpoint, so each repeat continues
    // without a jump in size.
    float middleRadius = (largeRadius + smallRadius) * 0.5f;
    // radius animator image
    ObjectAnimator pinkRadiusAnimator =
        ObjectAnimator.ofFloat(pinkBall, "radius",
            middleRadius, largeRadius, middleRadius, smallRadius, middleRadius);
    // The children repeat forever, so the set keeps running until stopAnimators ends it.
    pinkRadiusAnimator.setRepeatCount(ValueAnimator.INFINITE);
    // translation image (positive direction is right)
    ValueAnimator pinkTranslationAnimator =
        ValueAnimator.ofFloat(-1f, 0f, 1f, 0f, -1f);
    // Five evenly spaced keyframes split a cycle into quarters: pink starts at the left extreme at
    // 0ms, crosses the center at 250ms at its large radius, reaches the right extreme at 500ms,
    // and crosses back at 750ms at its small radius.
    pinkTranslationAnimator.setRepeatCount(ValueAnimator.INFINITE);
    pinkTranslationAnimator.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override public void onAnimationUpdate(ValueAnimator animation) {
            final float value = (Float) animation.getAnimatedValue();
            // Example: in a 200px-wide view centerX is 100, so with a travelDistance of 50px and a
            // value of -1, pink sits at 50px.
            float centerX = CircleRotateLoadingView.this.centerX + travelDistance * value;
            pinkBall.centerX = centerX;
            // Only the pink listener invalidates; the cyan listener updates in the same frames of
            // the same set, so one redraw picks up both balls' positions.
            invalidate();
          }
        });
    // circle radius animator
    ObjectAnimator cyanRadiusAnimator =
        ObjectAnimator.ofFloat(cyanBall, "radius",
            middleRadius, smallRadius, middleRadius, largeRadius, middleRadius);
    // Cyan mirrors pink with reversed keyframes, so at 250ms cyan crosses the center small while
    // pink is large, and at 750ms the sizes swap.
    cyanRadiusAnimator.setRepeatCount(ValueAnimator.INFINITE);
    // cyan image translation (positive direction is right)
    ValueAnimator cyanTranslationAnimator =
        ValueAnimator.ofFloat(1f, 0f, -1f, 0f, 1f);
    cyanTranslationAnimator.setRepeatCount(ValueAnimator.INFINITE);
    cyanTranslationAnimator.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override public void onAnimationUpdate(ValueAnimator animation) {
            final float value = (Float) animation.getAnimatedValue();
            float centerX = CircleRotateLoadingView.this.centerX + travelDistance * value;
            cyanBall.centerX = centerX;
          }
        });
    animatorSet = new AnimatorSet();
    // All four start together, and the shared duration and interpolator set next keep their
    // quarter keyframes aligned.
    animatorSet.playTogether(pinkRadiusAnimator, pinkTranslationAnimator,
        cyanRadiusAnimator,
        cyanTranslationAnimator);
    // Setting the duration on the set applies it to each child.
    animatorSet.setDuration(duration);
    // The set's interpolator is applied to each child, so ball speed stays constant between
    // keyframes.
    animatorSet.setInterpolator(new LinearInterpolator());
  }

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // set center coordinates
    centerX = w / 2;
    centerY = h / 2;
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // set the center coordinates
    centerX = getWidth() / 2;
    centerY = getHeight() / 2;
  }

  @Override protected void onDraw(Canvas canvas) {
    // The radii are equal before any frame runs (both 0) and whenever both reach middleRadius, as
    // at the start of each cycle; such frames draw nothing.
    if (Math.abs(pinkBall.getRadius()) == Math.abs(cyanBall.getRadius())) {
      return;
    } else if (pinkBall.getRadius() > cyanBall.getRadius()) {
      // draw the smaller ball first so the bigger one stays on top
      paint.setColor(cyanBall.color);
      canvas.drawCircle(cyanBall.centerX, centerY, cyanBall.getRadius(), paint);
      paint.setColor(pinkBall.color);
      canvas.drawCircle(pinkBall.centerX, centerY, pinkBall.getRadius(), paint);
    } else {
      // draw the smaller ball first so the bigger one stays on top
      paint.setColor(pinkBall.color);
      canvas.drawCircle(pinkBall.centerX, centerY, pinkBall.getRadius(), paint);
      paint.setColor(cyanBall.color);
      canvas.drawCircle(cyanBall.centerX, centerY, cyanBall.getRadius(), paint);
    }
  }

  @Override public void setVisibility(int visibility) {
    // Acts only on an actual change, so repeating the current value neither starts nor ends the
    // set.
    if (getVisibility() != visibility) {
      super.setVisibility(visibility);
      if (visibility == View.GONE || visibility == View.INVISIBLE) {
        stopAnimators();
      } else {
        startAnimators();
      }
    }
  }

  @Override protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    // This also runs when an ancestor's visibility changes, with the visibility argument
    // describing changedView.
    if (visibility == View.GONE || visibility == View.INVISIBLE) {
      stopAnimators();
    } else {
      startAnimators();
    }
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // startAnimators still checks this view's own visibility, so attaching a hidden view leaves
    // the set idle.
    startAnimators();
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stopAnimators();
  }

  private void startAnimators() {
    // The guards run in order: the view is VISIBLE, the set exists, and the set is not already
    // running, so only an idle set is started.
    if (getVisibility() != View.VISIBLE) {
      return;
    }
    if (this.animatorSet == null) {
      return;
    }
    if (animatorSet.isRunning()) {
      return;
    }
    if (animatorSet != null) {
      animatorSet.start();
    }
  }

  private void stopAnimators() {
    if (animatorSet != null) {
      // Ending the set stops all four children; the next startAnimators begins a new cycle.
      animatorSet.end();
    }
  }

  /**
   * Holds one circle's state, which the animators write and onDraw reads.
   */
  public class Ball {

    int color;
    float centerX;
    @Keep private float radius;

    @Keep public float getRadius() {
      return radius;
    }

    @Keep public void setRadius(float radius) {
      this.radius = radius;
    }

  }
}
