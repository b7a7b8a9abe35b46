/*
 * Drives the follow bubble's entrance. When the animator it listens to starts, the bubble is made
 * visible. When that animator ends, each child in bubbleViews grows from zero to full scale in 250
 * ms, staggered by the view's delays table. The last child's animator then gets
 * FollowBubbleScheduleListener, which times the hiding, so control passes from show to schedule to
 * hide across the three listeners.
 */
package com.cmcm.user.recommend.view.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.ralviria.recordlib.service.util.LogHelper;

public final class FollowBubbleShowListener extends AnimatorListenerAdapter {

    final FollowBubbleView bubbleView;

    public FollowBubbleShowListener(FollowBubbleView followBubbleView) {
        this.bubbleView = followBubbleView;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        bubbleView.setVisibility(View.VISIBLE);
        // Each child's index picks both its AnimatorSet slot and its delay, so bubbleViews may
        // hold at most four entries to fit showAnimators and delays. Example: three children start
        // at 0, 100 and 200 ms and all finish by 450 ms.
        for (int i = 0; i < bubbleView.bubbleViews.size(); i++) {
            View view = bubbleView.bubbleViews.get(i);
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, View.SCALE_X, 0, 1);
            animator1.setDuration(250);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0, 1);
            animator2.setDuration(250);
            if (bubbleView.showAnimators[i] == null) {
                bubbleView.showAnimators[i] = new AnimatorSet();
            }
            bubbleView.showAnimators[i].playTogether(animator1, animator2);
            bubbleView.showAnimators[i].setDuration(250);
            bubbleView.showAnimators[i].setStartDelay(bubbleView.delays[i]);
            bubbleView.showAnimators[i].start();
        }

        // Only the last child's set triggers the hide schedule. With delays 0, 100, 200, 200 it
        // starts no earlier than any other, so the hold begins once every child has grown. At
        // least one child is needed for this index to exist.
        if (bubbleView.showAnimators[bubbleView.bubbleViews.size() - 1].getListeners() == null
                || bubbleView.showAnimators[bubbleView.bubbleViews.size() - 1].getListeners()
                .size() == 0) {
            bubbleView.showAnimators[bubbleView.bubbleViews.size() - 1]
                    .addListener(new FollowBubbleScheduleListener(bubbleView));
        }
        LogHelper.d("followbubble", "onAnimationEnd");
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
        bubbleView.setVisibility(View.VISIBLE);
        LogHelper.d("followbubble", "onAnimationStart");
    }
}
