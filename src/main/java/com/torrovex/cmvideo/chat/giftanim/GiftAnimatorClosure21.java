package com.torrovex.cmvideo.chat.giftanim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.torrovex.cmvideo.chat.R;

/**
 * When the animation ends, resets the background and schedules message 1001 on the UI handler.
 */
final class GiftAnimatorClosure21 extends AnimatorListenerAdapter {
    final View view;
    final GiftAnimator animator;

    GiftAnimatorClosure21(GiftAnimator animator, View view) {
        super();
        this.animator = animator;
        this.view = view;
    }

    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        this.view.setBackgroundResource(R.drawable.diamonds_background);
        // 10000 ms, so the follow-up message arrives ten seconds after the animation ends.
        this.animator.uiHandler.sendEmptyMessageDelayed(1001, 10000L);
    }
}
