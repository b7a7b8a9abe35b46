/*
 * Ends the follow bubble's hide animation by removing the view from layout and resetting its
 * shared state, so the next show starts at position 0 with no bubble data.
 */
package com.cmcm.user.recommend.view.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class FollowBubbleHideListener extends AnimatorListenerAdapter {
    final FollowBubbleView bubbleView;

    FollowBubbleHideListener(FollowBubbleView bubbleView) {
        this.bubbleView = bubbleView;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        bubbleView.setVisibility(View.GONE);
        bubbleView.position = 0;
        if (bubbleView.bubbleBo != null) {
            bubbleView.bubbleBo = null;
        }
    }
}
