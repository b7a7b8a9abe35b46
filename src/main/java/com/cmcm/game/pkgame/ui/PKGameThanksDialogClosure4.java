package com.cmcm.game.pkgame.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.cmcm.livesdk.R;

final class PKGameThanksDialogClosure4 extends AnimatorListenerAdapter {
    final PKGameThanksDialog owner;

    PKGameThanksDialogClosure4(PKGameThanksDialog ptd) {
        this.owner = ptd;
    }

    /**
     * Avatar and name are revealed only after the first animation finishes, and then the closing
     * set runs.
     */
    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        owner.avatarView.setVisibility(View.VISIBLE);
        owner.nameView.setVisibility(View.VISIBLE);
        // The image URL defaults to an empty string when not set, so loading falls back to the
        // default icon.
        owner.avatarView.loadImage(owner.imageUrl, R.drawable.default_icon);
        owner.endAnimSet.start();
    }
}
