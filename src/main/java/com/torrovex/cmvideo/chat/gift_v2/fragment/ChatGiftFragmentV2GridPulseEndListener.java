/*
 * When the grid pulse ends, restarts the fragment's sendButtonAnimator after a 500 ms start delay.
 * ChatGiftFragmentV2SendPulseEndListener can start gridAnimator in turn, so when both are attached
 * the two pulses alternate.
 */
package com.torrovex.cmvideo.chat.gift_v2.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * When the animation ends, starts the send button animator after a 500 ms delay.
 */
final class ChatGiftFragmentV2GridPulseEndListener extends AnimatorListenerAdapter
{
    final ChatGiftFragmentV2 fragment;

    ChatGiftFragmentV2GridPulseEndListener(ChatGiftFragmentV2 fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(Animator animation)
    {
        super.onAnimationEnd(animation);
        // A null animator means nothing is started. The 500 ms delay is set again before every
        // start.
        if (fragment.sendButtonAnimator != null)
        {
            fragment.sendButtonAnimator.setStartDelay(500L);
            fragment.sendButtonAnimator.start();
        }
    }
}
