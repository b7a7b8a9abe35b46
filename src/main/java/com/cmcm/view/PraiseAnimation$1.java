package com.cmcm.view;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Turns each animated value into the matching PraiseAnimation phase for one view.
 */
public final class PraiseAnimation$1 implements ValueAnimator.AnimatorUpdateListener {
  final PraiseAnimation animation;

  final View view;

  final int kind;

  public PraiseAnimation$1(PraiseAnimation paramPraiseAnimation, View paramView, int paramInt) {
    animation = paramPraiseAnimation;
    view = paramView;
    kind = paramInt;
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator animator) {
    // The animator must produce Float values, as ofFloat does.
    float f = (Float) animator.getAnimatedValue();
    new IntEvaluator();
    if ((Boolean) view.getTag()) {
      view.bringToFront();
    }
    // Values of exactly 1000 and 2600 fall in no phase, so those frames leave the view as it is.
    if (f >= 0.0F && f < 1000.0F) {
      PraiseAnimation.animateRise(animation, view, f, kind);
    }
    if (f > 1000.0F && f < 2600.0F) {
      PraiseAnimation.animateTrajectory(animation, view, f);
    }
    if (f > 2600.0F) {
      PraiseAnimation.animateFade(animation, view, f);
    }
  }
}
