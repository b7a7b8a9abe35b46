/*
 * Moves a floating praise view through three phases, all driven by one ValueAnimator value. Rise,
 * below 1000, grows it and lifts it. Trajectory, between 1000 and 2600, moves it in a straight
 * line to a random end point left or right. Fade, above 2600, sways it and lowers alpha to 0. Each
 * phase records its starting geometry on its first frame and uses 0 to mean not yet recorded, so
 * one instance serves one view for one run. The view's tag must be a non-null Boolean: true means
 * alpha 0.8 and brought to front, false means 0.4.
 */
package com.cmcm.view;

import android.animation.ValueAnimator;
import android.view.View;

import com.cm.crash.Commons;
import android.animation.IntEvaluator;

public class PraiseAnimation {
    // 上升阶段
    int baseY = 0;
    int peakY = 0; // 目标上升的高度
    int riseStep = 0; // 上升阶段的 y 位移

    // 轨迹阶段
    int baseX = 0;
    int targetX = 0; // 向左偏移后的 x
    int deltaX = 0; // targetX 与 baseX 的差
    // 点赞飘飘乐原点（轨迹阶段的起点）
    int startX = 0;
    int startY = 0;

    /**
     * Trajectory movement from the start point to the end point, on x and y.
     */
    int deltaX2;
    int deltaY2;

    // 终点
    int endX = 0;
    int endY = 0;
    boolean goRight; //  方向向右（否则向左）

    // 消失阶段
    boolean swayRight; //  消失阶段向右摇摆（否则向左）
    int swayStep; // 消失阶段的 y 位移
    int swayOffset = 0; // 摇摆距离

    /**
     * The listener that moves the view through the phases as the animated value runs 0 to 3000.
     */
    public final ValueAnimator.AnimatorUpdateListener onFrameAnimation(View view, int kind) {
        return new PhaseUpdateListener(this, view, kind);
    }

    /**
     * scale is value / 500 clamped to the range 0.1 to 1.2; value 250 gives 0.5.
     */
    static void animateRise(PraiseAnimation animation, View view, float value, int kind) {
        float scale = value / 500.0F;
        double scaleD = scale;
        if (scaleD < 0.1) {
            view.setScaleX(0.1F);
            view.setScaleY(0.1F);
        } else if (scaleD > 0.1 && scaleD < 1.2) {
            view.setScaleX(scale);
            view.setScaleY(scale);
        } else {
            view.setScaleX(1.2F);
            view.setScaleY(1.2F);
        }
        if ((Boolean) view.getTag()) {
            view.setAlpha(0.8F);
        } else {
            view.setAlpha(0.4F);
        }
        // Kind 9 also drifts left: targetX is baseX - 80, so at scale 1.2 the view sits 80 × 1.2 /
        // 2 = 48 px left of where it started.
        if (kind == 9) {
            if (animation.baseX == 0) {
                animation.baseX = (int) view.getX();
                int baseX = animation.baseX;
                animation.targetX = (int) (baseX + -80.0F);
                animation.deltaX = animation.targetX - baseX;
            }
            view.setX(animation.baseX + animation.deltaX * scale / 2.0F);
        }
        // With baseY 1400, peakY is 1200 and riseStep is 100, so at scale 1.2 y is 1280.
        if (animation.baseY == 0) {
            animation.baseY = (int) view.getY();
            int baseY = animation.baseY;
            animation.peakY = baseY * 6 / 7;
            animation.riseStep = baseY / 7 / 2;
        }
        view.setY(animation.baseY - scale * animation.riseStep);
    }

    static void animateTrajectory(PraiseAnimation animation, View view, float value) {
        // Chosen on the first frame only: a random offset plus 45, whose parity sets the
        // direction, and an end y at 4/7 of the start y minus a random amount.
        if (animation.startX == 0) {
            animation.startX = (int) view.getX();
            animation.startY = animation.peakY;
            float offset = Commons.nextRandom(65) + 45;
            animation.goRight = offset % 2.0F == 0.0F;
            animation.endX = (int) (animation.goRight ? animation.startX + offset : animation.startX - offset);
            animation.endY = animation.startY * 4 / 7 - Commons.nextRandom(41);
            animation.deltaX2 = animation.endX - animation.startX;
            animation.deltaY2 = animation.endY - animation.startY;
        }
        if (value < 1600.0F) {
            double remaining = 1600.0F - value;
            // The scale is 1 + (1600 - value) / 3000: value 1000 gives 1.2, matching the end of
            // the rise, and it reaches 1.0 at 1600.
            float scale = (float) (remaining * 0.0003333333333333334 + 1.0);
            view.setScaleX(scale);
            view.setScaleY(scale);
        } else {
            view.setScaleX(1.0F);
            view.setScaleY(1.0F);
        }
        if ((Boolean) view.getTag()) {
            view.setAlpha(0.8F);
        } else {
            view.setAlpha(0.4F);
        }
        // Runs from 0 at value 1000 to 1 at 2600; value 1800 is the midpoint, 0.5.
        float progress = (value - 1000.0F) / 1600.0F;
        view.setY(animation.startY + animation.deltaY2 * progress);
        view.setX(animation.startX + animation.deltaX2 * progress);
    }

    static void animateFade(PraiseAnimation animation, View view, float value) {
        // Zero marks the sway as not chosen yet; the parity of the random offset picks its sign.
        if (animation.swayOffset == 0) {
            animation.swayOffset = Commons.nextRandom(61) + 60;
            animation.swayRight = animation.swayOffset % 2 == 0;
            animation.swayOffset = animation.swayRight ? animation.swayOffset * 1 : animation.swayOffset * -1;
            animation.swayStep = animation.endY / 7 + Commons.nextRandom(61);
        }
        // Runs from 0 at 2600 to 1 at 3000, so alpha falls linearly from 0.8 or 0.4 down to 0.
        float progress = (value - 2600.0F) / 400.0F;
        view.setX(animation.endX + animation.swayOffset * progress);
        view.setY(animation.endY - animation.swayStep * progress);
        if ((Boolean) view.getTag()) {
            view.setAlpha(0.8F - progress * 0.8F);
            return;
        }
        view.setAlpha(0.4F - progress * 0.4F);
    }


    /**
     * Reads the animated value as a Float. Values of exactly 1000 or 2600 match no phase, so those
     * frames leave the view as it was.
     */
    public static final class PhaseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
      final PraiseAnimation animation;

      final View view;

      final int kind;

      public PhaseUpdateListener(PraiseAnimation paramPraiseAnimation, View paramView, int paramInt) {
        animation = paramPraiseAnimation;
        view = paramView;
        kind = paramInt;
      }

      @Override
      public final void onAnimationUpdate(ValueAnimator animator) {
        float f = (Float) animator.getAnimatedValue();
        new IntEvaluator();
        if ((Boolean) view.getTag()) {
          view.bringToFront();
        }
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
}
