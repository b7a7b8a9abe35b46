/*
 * Frame callback holding a BonusReceiveTaskDialogSecondaryToContentAnimListener; its body is
 * empty, so no frame of the animation changes any view through this listener.
 */
package com.torrovex.cmvideo.chat.bonus;

import android.animation.ValueAnimator;

final class RecordToSecondaryUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final BonusReceiveTaskDialogSecondaryToContentAnimListener parent;

    RecordToSecondaryUpdateListener(BonusReceiveTaskDialogSecondaryToContentAnimListener recordToSecondaryAnimListener) {
        this.parent = recordToSecondaryAnimListener;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
    }
}
