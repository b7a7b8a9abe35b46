/*
 * When the animation ends, returns the parent's dialog from the record list to the bonus content:
 * bonusRoot is shown and recordView and recordTitle are hidden. It acts only at the end, not per
 * frame, and does nothing if bonusRoot or recordView is null.
 */
package com.torrovex.cmvideo.chat.bonus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class RecordToContentEndListener extends AnimatorListenerAdapter {
    final BonusReceiveTaskDialogRecordToContentAnimListener parent;

    RecordToContentEndListener(BonusReceiveTaskDialogRecordToContentAnimListener recordToContentAnimListener) {
        this.parent = recordToContentAnimListener;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (this.parent.dialog.bonusRoot != null && this.parent.dialog.recordView != null) {
            this.parent.dialog.bonusRoot.setVisibility(View.VISIBLE);
            this.parent.dialog.recordView.setVisibility(View.GONE);
            this.parent.dialog.recordTitle.setVisibility(View.GONE);
        }
    }
}
