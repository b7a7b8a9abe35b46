/*
 * Animates the player view between full size and a smaller window by rewriting its FrameLayout
 * parameters on each animator frame. The animator must produce Float values; each value scales the
 * gap between the start and end sizes and margins. The shrink flag picks the direction, and a
 * value of 1 or more snaps to the final layout.
 */
package com.cmcm.cmlive.activity;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

public final class CMVideoPlayerFragmentResizeAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final CMVideoPlayerFragment fragment;
    /**
     * True runs from full size to the small window; false runs back.
     */
    final boolean shrink;
    final int endw;
    final int endh;
    /**
     * Top margin the small window ends with; the horizontal start margin is endx.
     */
    final int endmh;
    final int endx;
    final int startw;
    final int starth;

    public CMVideoPlayerFragmentResizeAnimatorListener(CMVideoPlayerFragment fragment, boolean z, int i, int i2, int i3, int i4, int i5, int i6) {
        this.fragment = fragment;
        this.shrink = z;
        this.endw = i;
        this.endh = i2;
        this.endmh = i3;
        this.endx = i4;
        this.startw = i5;
        this.starth = i6;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float value = ((Float) animation.getAnimatedValue()).floatValue();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.fragment.playerView.getLayoutParams();
        if (this.shrink) {
            // animate from full size towards the small window
            if (value >= 1.0f) {
                lp.width = this.endw;
                lp.height = this.endh;
                lp.topMargin = this.endmh;
                lp.setMarginStart(this.endx);
            } else {
                // Linear interpolation: with startw 1080, endw 360 and value 0.5, width is 1080 -
                // 720 * 0.5 = 720.
                lp.width = (int) (((float) this.startw) - (((float) (this.startw - this.endw)) * value));
                lp.height = (int) (((float) this.starth) - (((float) (this.starth - this.endh)) * value));
                // Margins grow from 0, so at value 0.5 with endmh 200 the top margin is 100.
                lp.topMargin = (int) (0.0f - (((float) (0 - this.endmh)) * value));
                lp.setMarginStart((int) (0.0f - (((float) (0 - this.endx)) * value)));
            }
            lp.gravity = 8388659;
        } else if (value >= 1.0f) {
            // back to full screen
            lp.height = -1;
            lp.width = -1;
            lp.topMargin = 0;
            lp.setMarginStart(0);
        } else {
            // Runs the same line backwards: endw 360, startw 1080, value 0.5 gives 360 + 360 =
            // 720.
            lp.width = (int) (((float) this.endw) - (((float) (this.endw - this.startw)) * value));
            lp.height = (int) (((float) this.endh) - (((float) (this.endh - this.starth)) * value));
            lp.topMargin = (int) (((float) this.endmh) - (((float) (this.endmh - 0)) * value));
            lp.setMarginStart((int) (((float) this.endx) - (((float) (this.endx - 0)) * value)));
            lp.gravity = 8388659;
        }
        // The edited params must be set again for the view to lay out with them.
        this.fragment.playerView.setLayoutParams(lp);
    }
}
