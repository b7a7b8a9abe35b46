package com.torrovex.cmvideo.chat.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.view.View;

final class ChatFraUpliveSlideAnimListener implements Animator.AnimatorListener {
    final ValueAnimator val$valueAnimator;
    final ChatFraUplive outer;
    final boolean val$in;

    ChatFraUpliveSlideAnimListener(ChatFraUplive fragment, ValueAnimator valueAnimator) {
        outer = fragment;
        // Always false here, so the end handler removes the view instead of scheduling message 51.
        val$in = false;
        val$valueAnimator = valueAnimator;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        outer.slideView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (val$in) {
            // Message 51 after 8000 ms is what would later slide the view back out.
            outer.chatHandler.sendEmptyMessageDelayed(51, 8000);
        } else {
            outer.slideView.setVisibility(View.GONE);
            ((ViewGroup) outer.slideView.getParent()).removeView(outer.slideView);
        }

        // Listeners are removed so the reused animator does not fire these callbacks again.
        val$valueAnimator.removeAllListeners();
        val$valueAnimator.removeAllUpdateListeners();
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }
}
