/*
 * Frame callback holding a BonusReceiveTaskDialogRecordToContentAnimListener; its body is empty,
 * so no frame of the animation changes any view through this listener.
 */
package com.torrovex.cmvideo.chat.bonus;

import android.animation.ValueAnimator;

final class RecordToContentUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final BonusReceiveTaskDialogRecordToContentAnimListener parent;

    RecordToContentUpdateListener(BonusReceiveTaskDialogRecordToContentAnimListener recordToContentAnimListener) {
        this.parent = recordToContentAnimListener;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
    }
}
