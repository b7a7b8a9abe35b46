/*
 * Listener for the slide from page 1 to page 2: the tag page becomes visible and a page event is
 * reported as the animation starts, and the broadcaster page is hidden when it ends, so the two
 * overlap only during the slide.
 */
package com.cmcm.homepage.fragment;

import android.animation.Animator;
import android.view.View;

import com.cmcm.homepage.util.FondUtils;

final class FondTransitionListener implements Animator.AnimatorListener {
    final FondGuideFragment fragment;
    FondTransitionListener(FondGuideFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onAnimationStart(Animator animator) {
        fragment.tagLayout.setVisibility(View.VISIBLE);
        FondUtils.reportTagPage(1, 2, 1);
    }
    @Override
    public void onAnimationEnd(Animator animator) {
        fragment.broadcasterLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
