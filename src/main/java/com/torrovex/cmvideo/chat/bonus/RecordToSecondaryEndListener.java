/*
 * When the animation ends, returns the parent's dialog from its web panel to the bonus content:
 * bonusRoot is shown and webRoot and webTitle are hidden. It acts only at the end, and does
 * nothing if bonusRoot or webRoot is null.
 */
package com.torrovex.cmvideo.chat.bonus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class RecordToSecondaryEndListener extends AnimatorListenerAdapter {
    final BonusReceiveTaskDialogSecondaryToContentAnimListener parent;

    RecordToSecondaryEndListener(BonusReceiveTaskDialogSecondaryToContentAnimListener recordToSecondaryAnimListener) {
        this.parent = recordToSecondaryAnimListener;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (this.parent.dialog.bonusRoot != null && this.parent.dialog.webRoot != null) {
            this.parent.dialog.bonusRoot.setVisibility(View.VISIBLE);
            this.parent.dialog.webRoot.setVisibility(View.GONE);
            this.parent.dialog.webTitle.setVisibility(View.GONE);
        }
    }
}
