/*
 * Animator listener that removes a finger-guide image view from the fragment's root view when its
 * animation ends or is cancelled. Both callbacks do the same removal, and neither starts a further
 * step.
 */
package com.torrovex.cmvideo.chat.gift_v2.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Removes the image view from the root view when the animation ends or is cancelled.
 */
final class ChatGiftFragmentV2FingerGuideRemoveListener extends AnimatorListenerAdapter
{
    final ChatGiftFragmentV2 fragment;
    final ImageView view;

    ChatGiftFragmentV2FingerGuideRemoveListener(ChatGiftFragmentV2 fragment, ImageView view)
    {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // The view is not null-checked, and rootView must be a ViewGroup for the cast to succeed.
        super.onAnimationEnd(animator);
        ((ViewGroup) fragment.rootView).removeView(view);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        ((ViewGroup) fragment.rootView).removeView(view);
    }
}
