package com.torrovex.cmvideo.chat.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.cmcm.livesdk.R;

/**
 * Swaps the fans-group entry icon once the first animation finishes, then scales it back to full
 * size.
 */
final class ChatFraWatchLiveFansGroupEntryAnimListener extends AnimatorListenerAdapter
{
    final ChatFraWatchLive fragment;

    ChatFraWatchLiveFansGroupEntryAnimListener(final ChatFraWatchLive fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(final Animator animator) {
        super.onAnimationEnd(animator);
        fragment.fansGroupEntryView.setImageResource(R.drawable.fansgroup_entry_round);
        // Restores scale to 1.0 over 300 ms, undoing whatever scale the finished animation left.
        fragment.fansGroupEntryView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300L).start();
        // The flag is set before updateFansGroupEntry so that call sees the entry as shown.
        fragment.fansGroupEntryShown = true;
        fragment.updateFansGroupEntry();
    }

    @Override
    public final void onAnimationCancel(final Animator animator) {
        super.onAnimationCancel(animator);
    }
}
