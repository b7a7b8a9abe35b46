/*
 * Schedules the follow bubble's automatic dismissal once its show animations finish. If the view
 * is still showing, it shrinks the whole bubble to zero scale in 250 ms after a 3750 ms hold. It
 * then hands off to FollowBubbleHideListener for teardown. The hideAnimator set on the view is
 * reused across rounds.
 */
package com.cmcm.user.recommend.view.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

final class FollowBubbleScheduleListener extends AnimatorListenerAdapter {

    final FollowBubbleView bubbleView;

    FollowBubbleScheduleListener(FollowBubbleView bubbleView) {
        this.bubbleView = bubbleView;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // A bubble that is already GONE is not scheduled for hiding again.
        if (bubbleView.getVisibility() == View.GONE) {
            return;
        }

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(bubbleView, View.SCALE_X, 1, 0);
        animator1.setDuration(250);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(bubbleView, View.SCALE_Y, 1, 0);
        animator2.setDuration(250);
        if (bubbleView.hideAnimator == null) {
            bubbleView.hideAnimator = new AnimatorSet();
        }
        bubbleView.hideAnimator.playTogether(animator1, animator2);
        bubbleView.hideAnimator.setDuration(250);
        // With this delay the bubble stays fully shown for 3750 ms, so it is gone about 4 s after
        // the last child finished growing.
        bubbleView.hideAnimator.setStartDelay(3750L);
        bubbleView.hideAnimator.start();

        // The hide listener is attached only while the set has none, so repeated rounds on the
        // reused set do not stack listeners. Adding it after start is still in time because the
        // long start delay keeps the end far off.
        if (bubbleView.hideAnimator.getListeners() == null
                || bubbleView.hideAnimator.getListeners().size() == 0) {
            bubbleView.hideAnimator.addListener(new FollowBubbleHideListener(bubbleView));
        }
    }
}
