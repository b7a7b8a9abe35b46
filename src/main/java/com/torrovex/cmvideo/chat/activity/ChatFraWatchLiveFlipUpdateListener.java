package com.torrovex.cmvideo.chat.activity;

import android.animation.ValueAnimator;

import com.cmcm.view.LowMemImageView;

/**
 * Flip animation driven by values 0-100 mapped to 0-180 degrees.
 */
final class ChatFraWatchLiveFlipUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final int beforeRotaion;
    final String path;
    final ChatFraWatchLive this$0;
    final LowMemImageView val$view;

    ChatFraWatchLiveFlipUpdateListener(ChatFraWatchLive this$0, LowMemImageView lowMemImageView, String str, int i) {
        this.this$0 = this$0;
        this.val$view = lowMemImageView;
        this.path = str;
        this.beforeRotaion = i;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int v = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        // Swap the image around the halfway point of the flip
        if (v >= 45 && v <= 55) {
            this.val$view.loadImage(this.path, 0);
        }
        // Example: v=50 with beforeRotaion 0 gives 90 degrees, edge-on, when the swap hides.
        this.val$view.setRotationY((float) (this.beforeRotaion + ((v * 180) / 100)));
    }
}
