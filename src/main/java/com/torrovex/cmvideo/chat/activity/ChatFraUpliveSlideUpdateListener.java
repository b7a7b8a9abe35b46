package com.torrovex.cmvideo.chat.activity;

import android.animation.ValueAnimator;

final class ChatFraUpliveSlideUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ChatFraUplive outer;
    final boolean val$in;

    ChatFraUpliveSlideUpdateListener(ChatFraUplive fragment) {
        outer = fragment;
        // val$in is always false here, so only the outward branch runs.
        val$in = false;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        int value = ((Integer) animator.getAnimatedValue()).intValue();
        if (val$in) {
            // Sliding in maps value 0 to a full-width offset and value equal to width to rest,
            // e.g. width 300, value 100 gives 200.
            outer.slideView.setTranslationX(((float) (outer.slideView.getMeasuredWidth() - value)));
            return;
        }

        outer.slideView.setTranslationX(((float) value));
    }
}
