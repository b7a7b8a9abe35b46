/*
 * Picks what follows the send button pulse, reading the fragment's animationCancelled flag at the
 * moment the pulse ends.
 */
package com.torrovex.cmvideo.chat.gift_v2.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * When the animation ends, starts either the send button animator or the grid animator after a 500 ms delay.
 */
final class ChatGiftFragmentV2SendPulseEndListener extends AnimatorListenerAdapter
{
    final ChatGiftFragmentV2 fragment;

    ChatGiftFragmentV2SendPulseEndListener(ChatGiftFragmentV2 fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(Animator animation)
    {
        super.onAnimationEnd(animation);
        ChatGiftFragmentV2 fragment = this.fragment;
        // If animationCancelled is true, the send button animator restarts itself after 500 ms, so
        // only the button keeps pulsing. If it is false, gridAnimator starts after 500 ms instead.
        // A null animator in the chosen branch means nothing starts, and the other animator is not
        // tried.
        if (fragment.animationCancelled) {
            if (fragment.sendButtonAnimator != null) {
                fragment.sendButtonAnimator.setStartDelay(500L);
                fragment.sendButtonAnimator.start();
            }
        } else if (fragment.gridAnimator != null) {
            fragment.gridAnimator.setStartDelay(500L);
            fragment.gridAnimator.start();
        }
    }
}
