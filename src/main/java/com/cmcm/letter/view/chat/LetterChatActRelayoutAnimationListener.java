package com.cmcm.letter.view.chat;

import android.view.animation.Animation;

/**
 * After an animation ends, requests a new layout of the root view.
 */
final class LetterChatActRelayoutAnimationListener implements Animation.AnimationListener {
    final LetterChatAct outer;

    LetterChatActRelayoutAnimationListener(LetterChatAct letterChatAct) {
        this.outer = letterChatAct;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The root layout may already be null, so it is checked before use.
        if (this.outer.rootLayout != null) {
            this.outer.rootLayout.requestLayout();
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
