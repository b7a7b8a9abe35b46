/*
 * Maps an animator's fraction t to a point on a quadratic Bézier curve running from the start
 * point to the end point.
 */
package com.ralviria.ksyrecordsdk;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class TwoBezierEvaluator implements TypeEvaluator {

    private PointF controlPoint;

    @Override
    public Object evaluate(float t, Object startValue, Object endValue) {
        PointF startPoint = (PointF) startValue;
        PointF endPoint = (PointF) endValue;
        //根据贝塞尔曲线函数计算公式
        float mT = 1 - t;
        PointF point = new PointF();
        // B(t) = (1-t)²·start + 2t(1-t)·control + t²·end. For example, start (0,0), control
        // (50,100) and end (100,0) at t=0.5 give (50,50).
        point.x = startPoint.x * (mT * mT) + controlPoint.x * (2 * t * mT)
                + endPoint.x * (t * t);
        point.y = (mT * mT) * startPoint.y + (2 * t * mT) * controlPoint.y
                + (t * t) * endPoint.y;
        return point;
    }

}
