package com.torrovex.cmvideo.chat.bonus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class RecordToSecondaryEndListener extends AnimatorListenerAdapter {
    final BonusReceiveTaskDialogClosure15 parent;

    RecordToSecondaryEndListener(BonusReceiveTaskDialogClosure15 recordToSecondaryAnimListener) {
        this.parent = recordToSecondaryAnimListener;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // footerView is hidden too, but only contentView and secondaryView are null-checked.
        if (this.parent.dialog.contentView != null && this.parent.dialog.secondaryView != null) {
            this.parent.dialog.contentView.setVisibility(View.VISIBLE);
            this.parent.dialog.secondaryView.setVisibility(View.GONE);
            this.parent.dialog.footerView.setVisibility(View.GONE);
        }
    }
}
