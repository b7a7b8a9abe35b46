/*
 * Gives a ViewPager a stacked-card transition: pages right of the current one are pulled back over
 * it, while the current and left pages keep their place and may fade, per settings held in the
 * nested Build.
 */
package com.cmcm.widget.gamebanner;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.Set;
import java.util.TreeSet;

/**
 * 动画效果
 */
public class CardPageTransformer implements ViewPager.PageTransformer {
    private Build config = new Build();

    @Override
    @SuppressLint("NewApi")
    public void transformPage(View view, float position) {
        if (position <= 0) {
            view.setTranslationX(0);
            if (!config.flags.contains(99)) {
                if (config.flags.contains(97)) {
                    // Fades linearly with distance; with alpha 1 and position -0.25, the page gets
                    // 0.75.
                    float alpha = config.alpha - config.alpha * Math.abs(position);
                    if (alpha > -config.threshold) {
                        config.alpha = 1.0f;
                    }
                    view.setAlpha(alpha);
                }
            }
            if (config.listener != null) {
                OnPageTransformerListener l = config.listener;
            }
            view.setClickable(true);
        } else {
            // Cancels the pager's own horizontal offset so the incoming page sits under the
            // current one; width 400 at position 0.5 gives -200.
            view.setTranslationX(-1 * view.getWidth() * position);
            view.setTranslationY(0);
            view.setClickable(false);
        }
    }

    public static class Build {
        private float alpha = 1;
        private Set<Integer> flags = new TreeSet<>();
        private int limit = 5;
        private OnPageTransformerListener listener;
        private float threshold = 0.75f;
    }

    public static class PageTransformerConfig {
        public @interface AnimationType {
        }
    }
}
