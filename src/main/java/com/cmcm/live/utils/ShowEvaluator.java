/*
 * Interpolates Float values along a parabola that reaches the end value at 1, after overshooting
 * it by about 29% near fraction 0.68.
 */
package com.cmcm.live.utils;

import android.animation.TypeEvaluator;

public class ShowEvaluator implements TypeEvaluator {

    @Override
    public Object evaluate(float v, Object startValue, Object endValue) {
        Float start = (Float) startValue;
        Float end = (Float) endValue;
        return start + (end - start) * (-2.8125f * v * v + v * 3.8125f);
    }
}
