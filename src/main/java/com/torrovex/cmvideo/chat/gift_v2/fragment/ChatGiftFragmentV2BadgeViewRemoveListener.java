/*
 * Animator listener that takes a view out of the fragment's root view once its animation stops. On
 * a normal end it also calls showFingerGuideOf; on cancel it only removes the view.
 */
package com.torrovex.cmvideo.chat.gift_v2.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Removes the given view from the root view when the animation ends or is cancelled.
 */
final class ChatGiftFragmentV2BadgeViewRemoveListener extends AnimatorListenerAdapter
{
    final ChatGiftFragmentV2 fragment;
    final View view;

    ChatGiftFragmentV2BadgeViewRemoveListener(ChatGiftFragmentV2 fragment, View view)
    {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // A null view skips the removal. The cast requires rootView to be a ViewGroup.
        if (view != null) {
            ((ViewGroup) fragment.rootView).removeView(view);
        }
        // This runs even when no view was given. It runs only on end and never on cancel.
        ChatGiftFragmentV2.showFingerGuideOf(fragment);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        if (view != null) {
            ((ViewGroup) fragment.rootView).removeView(view);
        }
    }
}
