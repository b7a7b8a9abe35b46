/*
 * Interpolates Float values along 2.4t² − 1.4t, which dips about 20% of the range below the start
 * near t = 0.29, crosses back at t ≈ 0.58 and reaches the end at t = 1.
 */
package com.cmcm.live.utils;

import android.animation.TypeEvaluator;

public class HideEvaluator implements TypeEvaluator  {
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Both values must be Float, since anything else fails the cast.
        Float startFloat = (Float) startValue;
        Float endFloat = (Float) endValue;

        float interpolator = 2.4f * fraction * fraction - 1.4f * fraction;
        return startFloat + interpolator * (endFloat - startFloat);
    }
}
