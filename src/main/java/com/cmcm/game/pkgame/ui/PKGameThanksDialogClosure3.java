package com.cmcm.game.pkgame.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class PKGameThanksDialogClosure3 extends AnimatorListenerAdapter {
    final PKGameThanksDialog owner;

    PKGameThanksDialogClosure3(PKGameThanksDialog ptd) {
        this.owner = ptd;
    }

    /**
     * Once the animation ends, the dialog stays visible for 2000 ms and then closes.
     */
    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        owner.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // The dialog may already have been dismissed or cancelled within the 2 seconds,
                // leaving the reference null.
                if (owner.dialog != null) {
                    owner.dialog.dismiss();
                }
            }
        }, 2000);
    }
}
