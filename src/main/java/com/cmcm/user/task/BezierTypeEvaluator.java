/*
 * Moves a PointF along a quadratic curve from the animator's start point to its end point, bent
 * toward the fixed control point given at construction.
 */
package com.cmcm.user.task;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierTypeEvaluator implements TypeEvaluator {
    private PointF controlPoint;

    public BezierTypeEvaluator(PointF controlPoint) {
        this.controlPoint = controlPoint;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Start and end values must be PointF, or these casts fail.
        PointF startPoint = (PointF) startValue;
        PointF endPoint = (PointF) endValue;
        PointF resultPoint = new PointF();

        //二次贝塞尔曲线动画效果
        resultPoint.x = startPoint.x * ((1 - fraction) * (1 - fraction))
                + 2 * fraction * (1 - fraction) * controlPoint.x
                + fraction * fraction * endPoint.x;
        resultPoint.y = startPoint.y * ((1 - fraction) * (1 - fraction))
                + 2 * fraction * (1 - fraction) * controlPoint.y
                + fraction * fraction * endPoint.y;

        // Each call returns a new PointF. With start (0,0), control (50,100), end (100,0) and
        // fraction 0.5, the result is (50,50).
        return resultPoint;
    }
}
